/*
 * Orders package results by severity with the largest enum ordinal first. A larger ordinal returns
 * -1, a smaller one 1, and equal ordinals 0.
 */
package com.jalrotia.engine.activities;

import com.jalrotia.engine.report.PackageResult;

import java.util.Comparator;

final class ReverseSeverityComparator implements Comparator {
	final DisplayReport report;

	ReverseSeverityComparator(DisplayReport report) {
		this.report = report;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		final PackageResult packageResult1 = (PackageResult)o1;
		final PackageResult packageResult2 = (PackageResult)o2;
		// With ordinals 3 and 1 the result is -1, so the first result sorts ahead.
		int n = 0;
		if (packageResult1.severity.ordinal() < packageResult2.severity.ordinal()) {
			n = 1;
		}
		if (packageResult1.severity.ordinal() > packageResult2.severity.ordinal()) {
			n = -1;
		}
		return n;
	}
}
