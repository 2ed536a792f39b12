/*
 * Robolectric tests of the report screens. ReportViewer lists the saved report files, marks unread
 * ones and deletes ticked ones. DisplayReport shows a report's counts and one row per package, and
 * PackageScan shows one package's findings and permissions with Ignore and Remove buttons. Reports
 * come from ReportManager.generateReport, renamed by report so that several can exist at once. The
 * last test runs a real scan and follows the status notification through to the report page.
 */
package com.jalrotia.engine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrotia.engine.AppTestBase;
import com.jalrotia.engine.receivers.Bootstrapper;
import com.jalrotia.engine.report.NotificationHelper;
import com.jalrotia.engine.report.PackageResult;
import com.jalrotia.engine.report.ReportManager;
import com.jalrotia.engine.report.Severity;
import com.jalrotia.engine.scanner.Detection;
import com.jalrotia.engine.scanner.Permission;
import com.jalrotia.engine.scanner.ScannerService;
import com.jalrotia.lite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class ReportScreensTest extends AppTestBase {

	/** The app's start (Main) initializes the globals that the report screens read. */
	@Before
	public void startApp() {
		Bootstrapper.initialize(app);
	}

	/**
	 * A null severity adds no finding; each permission is resolved through the package manager,
	 * and the hash is "hash-" plus the label.
	 */
	private PackageResult pkg(String name, String label, Severity severity, String... permissions) {
		PackageResult result = new PackageResult(label, name, "hash-" + label);
		if (severity != null)
			result.findings.add(new Detection("Threat-" + label, "Bad " + label, severity, "Remove " + label, "sig-" + label));
		for (String p : permissions)
			result.permissions.add(new Permission(p, app.getPackageManager()));
		return result;
	}

	/** A report as the scanner writes it, under its own name rather than the minute's. */
	private String report(String name, int scanned, PackageResult... results) {
		File file = new File(ReportManager.generateReport(app, scanned, new ArrayList<>(Arrays.asList(results))));
		File named = new File(file.getParentFile(), name + ".rpt");
		// renameTo reports failure only through its return value, so the assertion checks it.
		assertTrue(file.renameTo(named));
		return named.getPath();
	}

	private DisplayReport display(String path) {
		return Robolectric.buildActivity(DisplayReport.class, new Intent(app, DisplayReport.class).putExtra("RPT", path)).setup().get();
	}

	/**
	 * populateItems inflates the adapter's rows, since the list has no child views until then.
	 */
	private static List<View> rows(ListActivity screen) {
		ListView list = screen.getListView();
		shadowOf(list).populateItems();
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(list.getChildAt(i));
		return rows;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the first row whose text at nameId equals name, and otherwise throws so the test
	 * fails.
	 */
	private static View row(ListActivity screen, int nameId, String name) {
		for (View row : rows(screen))
			if (text(row, nameId).equals(name))
				return row;
		throw new AssertionError("no row " + name);
	}

	/**
	 * Walks the tree depth first, so the output holds the text of every TextView, buttons
	 * included.
	 */
	private static void texts(View view, List<String> out) {
		if (view instanceof TextView)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}

	@Test
	public void reportListMarksNewTicksDeletesAndOpens() {
		report("old", 1, pkg("com.example.a", "A", null));
		report("older", 1);
		// The fresh report keeps its generated name, and only it is unread.
		String fresh = ReportManager.generateReport(app, 1, new ArrayList<>());
		String freshName = new File(fresh).getName();
		ActivityController<ReportViewer> screen = Robolectric.buildActivity(ReportViewer.class).setup();
		ReportViewer viewer = screen.get();
		assertEquals(3, rows(viewer).size());
		// The fresh report shows NEW; a read report shows three spaces.
		assertEquals("NEW", text(row(viewer, R.id.tvReportName, freshName), R.id.tvReportStatus));
		assertEquals("   ", text(row(viewer, R.id.tvReportName, "old.rpt"), R.id.tvReportStatus));

		for (boolean all : new boolean[] { true, false }) {
			// A long press on any row toggles every checkbox: the first press ticks all, the
			// second clears all.
			rows(viewer).get(1).performLongClick();
			for (View row : rows(viewer))
				assertEquals(all, ((CheckBox) row.findViewById(R.id.cbReport)).isChecked());
		}
		for (String name : new String[] { "old.rpt", "older.rpt" }) {
			row(viewer, R.id.tvReportName, name).findViewById(R.id.cbReport).performClick();
			// Delete removes only the ticked report, one per loop turn.
			viewer.findViewById(R.id.bDeleteReport).performClick();
		}
		// Only the fresh report is left on disk.
		assertEquals(Arrays.asList(new File(fresh)), Arrays.asList(reportFiles()));
		assertEquals(1, rows(viewer).size());

		rows(viewer).get(0).performClick();
		Intent display = nextActivity(DisplayReport.class);
		assertEquals(fresh, display.getStringExtra("RPT"));
		// The viewer is stopped while the report page opens, then restarted so it reloads the
		// list.
		screen.pause().stop();
		Robolectric.buildActivity(DisplayReport.class, display).setup();
		screen.restart().resume();
		// Opening the report marked it read, so NEW is gone.
		assertEquals("   ", text(rows(viewer).get(0), R.id.tvReportStatus));
		viewer.findViewById(R.id.bCancel).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void reportPageShowsPackagesThreatsAndRemoved() {
		// Only Bad is installed; packages that are not installed get the "(Removed)" prefix.
		install("com.example.bad", "Bad", new File(app.getCacheDir(), "bad.apk"));
		String path = report("threats", 3, pkg("com.example.bad", "Bad", Severity.HIGH, "android.permission.INTERNET"),
				pkg("com.example.gone", "Gone", Severity.MEDIUM), pkg("com.example.ok", "Ok", null));
		DisplayReport page = display(path);
		assertEquals("3", text(page.findViewById(android.R.id.content), R.id.tvAppsScanned));
		// Two of the three packages have a finding, so threats are 2 while scanned is 3.
		assertEquals("2", text(page.findViewById(android.R.id.content), R.id.tvThreatsDetected));
		assertEquals(3, rows(page).size());
		View bad = row(page, R.id.tvAppName, "Bad");
		// Bad has severity HIGH, 1 permission and 1 finding.
		assertEquals(Arrays.asList("HIGH", "1", "1"), Arrays.asList(text(bad, R.id.tvSeverity),
				text(bad, R.id.tvPermissions), text(bad, R.id.tvThreats)));
		assertEquals("MEDIUM", text(row(page, R.id.tvAppName, "(Removed)Gone"), R.id.tvSeverity));
		// A package with no finding shows INFO.
		assertEquals("INFO", text(row(page, R.id.tvAppName, "(Removed)Ok"), R.id.tvSeverity));

		DisplayReport clean = display(report("clean", 1, pkg("com.example.ok", "Ok", null)));
		assertEquals("No threats detected!", text(clean.findViewById(android.R.id.content), R.id.tvScanResultsComment));

		// A path with no file behind it opens the "Report Unavailable" dialog instead of a page.
		display(new File(app.getFilesDir(), "reports/missing.rpt").getPath());
		assertEquals("Report Unavailable", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void packagePageShowsDetailsIgnoresAndRemoves() {
		PermissionInfo sms = new PermissionInfo();
		sms.name = "android.permission.READ_SMS";
		// The permission is registered with the package manager before pkg resolves it.
		shadowOf(app.getPackageManager()).addPermissionInfo(sms);
		install("com.example.bad", "Bad", new File(app.getCacheDir(), "bad.apk"));
		DisplayReport page = display(report("threats", 1, pkg("com.example.bad", "Bad", Severity.HIGH, sms.name)));
		rows(page).get(0).performClick();
		Intent intent = nextActivity(PackageScan.class);

		PackageScan scan = Robolectric.buildActivity(PackageScan.class, intent).setup().get();
		List<String> shown = new ArrayList<>();
		texts(scan.getWindow().getDecorView(), shown);
		// shown is the failure message, so a miss lists every text on the page; the permission
		// name carries a trailing space.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Bad", "HIGH", "Finding: Threat-Bad", "READ_SMS ",
				"Apps that are granted this message can read text messages received by the device. This permission should rarely be granted to an app.")));

		button(scan, "Ignore").performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure?", shadowOf(ask).getTitle().toString());
		// Nothing is written until the dialog is confirmed.
		assertFalse(app.getSharedPreferences("trusted_apps", 0).contains("com.example.bad"));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The stored value is the package's hash from its PackageResult.
		assertEquals("hash-Bad", app.getSharedPreferences("trusted_apps", 0).getString("com.example.bad", null));
		assertTrue(scan.isFinishing());

		// Rebuilt from the same intent because the first screen finished.
		scan = Robolectric.buildActivity(PackageScan.class, intent).setup().get();
		button(scan, "Remove").performClick();
		Intent delete = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		// Remove asks the platform to uninstall the package through a package: URI.
		assertEquals("package:com.example.bad", delete.getDataString());
	}

	private static View button(PackageScan scan, String label) {
		ArrayList<View> found = new ArrayList<>();
		scan.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		// Checks that the first match is visible, not only present in the tree.
		assertTrue(found.get(0).isShown());
		return found.get(0);
	}

	@Test
	public void notificationReplacesPreviousAndClearsWhenOff() throws Exception {
		// The package file holds the standard antivirus test string, so the scan reports a threat.
		install("com.example.eicar", "Eicar", makeEicar("eicar"));
		app.getSharedPreferences("config", 0).edit().putBoolean("ShowTrayIcon", true).commit();
		startScanner();
		assertEquals("Protection Enabled", notifications().get(0).tickerText);
		app.sendBroadcast(new Intent(ScannerService.ACTION_SCAN_ALL_PACKAGES));
		String path = runScanScreens();
		// The threat notice arrives after the report, so the test polls for it.
		waitFor("threat notice", () -> "Threat detected".equals(notifications().get(0).tickerText));
		// A single notification means the threat notice replaced Protection Enabled rather than
		// adding a second one.
		assertEquals(1, notifications().size());
		Intent tapped = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(ReportViewer.class.getName(), tapped.getComponent().getClassName());

		display(path);
		assertEquals(1, notifications().size());
		// Showing the report puts the status notification back.
		assertEquals("Protection Enabled", notifications().get(0).tickerText);

		app.getSharedPreferences("config", 0).edit().putBoolean("ShowTrayIcon", false).commit();
		NotificationHelper.notify(app, "Threat detected", "Requires your attention", NotificationHelper.reportType,
				path, true, R.drawable.status_bar_threat_detected);
		// With ShowTrayIcon off, notify posts nothing and clears what was shown.
		assertTrue(notifications().isEmpty());
	}
}
