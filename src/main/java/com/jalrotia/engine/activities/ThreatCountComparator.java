/*
 * Orders package results by ascending finding count, using the difference of the two sizes. For
 * example, 1 finding against 4 gives -3, so the first sorts ahead.
 */
package com.jalrotia.engine.activities;

import com.jalrotia.engine.report.PackageResult;

import java.util.Comparator;

final class ThreatCountComparator implements Comparator {
	final DisplayReport report;

	ThreatCountComparator(DisplayReport report) {
		this.report = report;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		final PackageResult packageResult1 = (PackageResult)o1;
		final PackageResult packageResult2 = (PackageResult)o2;
		return packageResult1.findings.size() - packageResult2.findings.size();
	}
}
