/*
 * Checks that scan reports survive a write and a read through ReportManager. generateReport
 * followed by loadReport must give back every package, finding and permission field, including
 * text that holds XML markup characters. A hand-written report with elements in places a package
 * has no field for must still load, with the other fields intact. Each test builds PackageResult
 * objects or raw markup, then compares field lists in order.
 */
package com.jalrotia.engine.report;

import static org.junit.Assert.assertEquals;

import com.jalrotia.engine.AppTestBase;
import com.jalrotia.engine.receivers.Bootstrapper;
import com.jalrotia.engine.scanner.Detection;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ReportParserTest extends AppTestBase {

	@Test
	public void wellFormedReportReadsBackAsWritten() {
		Bootstrapper.initialize(app);
		PackageResult bad = new PackageResult("Bad & Co", "com.example.bad", "0a1b");
		// The values hold &, < and >, so the round trip only passes if writing and reading both
		// keep markup characters in text exactly as given.
		bad.findings.add(new Detection("EICAR-Test-File", "Test <file>", Severity.HIGH, "Remove it", "9f<8e>&"));
		PackageResult ok = new PackageResult("Ok", "com.example.ok", "2c3d");
		// The Permission is built against the app's package manager, so the app passed to the test
		// base must be ready before any results are made.
		ok.permissions.add(new com.jalrotia.engine.scanner.Permission("android.permission.INTERNET", app.getPackageManager()));
		// The scanned count of 5 is passed apart from the two results, so the report must store it
		// as its own field rather than count the packages. The returned path is what loadReport
		// takes.
		String path = ReportManager.generateReport(app, 5, new ArrayList<>(Arrays.asList(bad, ok)));

		ReportFile report = ReportManager.loadReport(app, path);
		assertEquals(5, report.packagesScanned);
		assertEquals(2, report.packages.size());
		// Packages come back in the order they were written, so index 0 is always the one with the
		// finding.
		PackageResult first = report.packages.get(0), second = report.packages.get(1);
		assertEquals(Arrays.asList("Bad & Co", "com.example.bad", "0a1b"), Arrays.asList(first.appName, first.packageName, first.hash));
		Detection finding = first.findings.get(0);
		assertEquals(Arrays.asList("EICAR-Test-File", "Test <file>", "Remove it", "9f<8e>&"),
				Arrays.asList(finding.name, finding.description, finding.recommendation, finding.hash));
		assertEquals(Severity.HIGH, finding.severity);
		assertEquals(Arrays.asList("Ok", "com.example.ok", "2c3d"), Arrays.asList(second.appName, second.packageName, second.hash));
		assertEquals("android.permission.INTERNET", second.permissions.get(0).permissionName);
		// A package written with no findings reads back with an empty list, not null.
		assertEquals(0, second.findings.size());
	}

	@Test
	public void strayElementIsSkippedAndParsingGoesOn() throws Exception {
		File file = new File(app.getFilesDir(), "stray.rpt");
		FileOutputStream out = new FileOutputStream(file);
		// NAME and DESCRIPTION sit directly under PACKAGE, where a package has no such fields. The
		// FINDING carries only NAME and SEVERITY.
		out.write(("<SCANRESULTS><PACKAGESSCANNED>2</PACKAGESSCANNED>"
				+ "<PACKAGE><APPNAME>Bad</APPNAME><NAME>stray name</NAME><PACKAGENAME>com.example.bad</PACKAGENAME>"
				+ "<DESCRIPTION>stray text</DESCRIPTION><HASH>0a1b</HASH>"
				+ "<FINDING><NAME>EICAR</NAME><SEVERITY>HIGH</SEVERITY></FINDING></PACKAGE>"
				+ "<PACKAGE><APPNAME>Ok</APPNAME><PACKAGENAME>com.example.ok</PACKAGENAME><HASH>2c3d</HASH></PACKAGE>"
				+ "</SCANRESULTS>").getBytes("UTF-8"));
		out.close();

		ReportFile report = ReportManager.loadReport(app, file.getPath());
		assertEquals(2, report.packages.size());
		PackageResult bad = report.packages.get(0);
		// appName stays "Bad", so the stray NAME neither overwrote it nor ended the package early.
		assertEquals(Arrays.asList("Bad", "com.example.bad", "0a1b"), Arrays.asList(bad.appName, bad.packageName, bad.hash));
		assertEquals(1, bad.findings.size());
		Detection finding = bad.findings.get(0);
		// Fields absent from the FINDING stay null rather than taking the stray package-level
		// DESCRIPTION.
		assertEquals(Arrays.asList("EICAR", null, null, null), Arrays.asList(finding.name, finding.description, finding.recommendation, finding.hash));
		// The stray DESCRIPTION did not become a permission either.
		assertEquals(0, bad.permissions.size());
		// The second package still parses, which shows the reader went on past the stray elements.
		assertEquals("com.example.ok", report.packages.get(1).packageName);
	}
}
