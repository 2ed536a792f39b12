/*
 * Orders package results by ascending severity ordinal, returning the difference of the two
 * ordinals. For example, ordinals 0 and 2 give -2, so the first sorts ahead.
 */
package com.jalrotia.engine.activities;

import com.jalrotia.engine.report.PackageResult;

import java.util.Comparator;

final class SeverityComparator implements Comparator {
	final DisplayReport report;

	SeverityComparator(DisplayReport report) {
		this.report = report;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		final PackageResult packageResult1 = (PackageResult)o1;
		final PackageResult packageResult2 = (PackageResult)o2;
		return packageResult1.severity.ordinal() - packageResult2.severity.ordinal();
	}
}
