/*
 * Robolectric tests of the custom-scan flow: CustomScan opens ChoosePackages, which opens
 * BrowsePackages, and ticked rows travel back as activity results until CustomScan's list is
 * scanned. The test plays Android's part by hand. click checks which activity was started, build
 * runs that activity through its lifecycle, and handBack delivers a finished child's result to its
 * parent together with the intent that started the child. browse sets the fields toChoose,
 * toBrowse and choose, and add reads them, so add must follow browse on the same CustomScan.
 * Further tests cover the Trusted Apps screen, ordering by label and which packages the browser
 * hides.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrotia.engine.AppTestBase;
import com.jalrotia.engine.activities.PackageScan;
import com.jalrotia.engine.report.PackageResult;
import com.jalrotia.engine.report.ReportFile;
import com.jalrotia.engine.report.ReportManager;
import com.jalrotia.engine.scanner.InstalledPackage;
import com.jalrotia.engine.scanner.RootChecker;
import com.jalrotia.lite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class CustomScanTest extends AppTestBase {
	private static final String NET = "android.permission.INTERNET";
	/**
	 * Intents that started the current chooser and browser, kept so handBack can pair each result
	 * with its request; browse overwrites both on every call.
	 */
	private Intent toChoose, toBrowse;
	/**
	 * ChoosePackages instance from the latest browse call; add reads its rows and then finishes
	 * it.
	 */
	private ChoosePackages choose;

	/**
	 * setup drives create, start and resume, so the returned activity has its views and lists
	 * ready.
	 */
	private <T extends Activity> T build(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Fails unless the click started an activity of class next, and returns that intent for build.
	 */
	private Intent click(Activity screen, int id, Class<?> next) {
		screen.findViewById(id).performClick();
		return nextActivity(next);
	}

	/** Hands a finished child's result to its parent, as Android does. */
	private static void handBack(Activity child, Activity parent, Intent started) {
		// Only a finishing child has a final result; receiveResult then runs the parent's
		// onActivityResult with the child's code and data.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Labels of the rows a list shows, top to bottom. */
	private static List<String> rows(ListView list) {
		// Without populateItems the shadow list has no child views, so getChildCount would be 0
		// and the labels list empty.
		shadowOf(list).populateItems();
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			labels.add(((TextView) list.getChildAt(i).findViewById(R.id.tvBrowseListApp)).getText().toString());
		return labels;
	}

	private static void tick(ListView list, String label) {
		// The label is the assertion message, so a missing row names itself in the failure.
		int i = rows(list).indexOf(label);
		assertTrue(label, i >= 0);
		// Clicks the row's checkbox, which is what marks the package, rather than the row itself.
		list.getChildAt(i).findViewById(R.id.cbBrowseListApp).performClick();
	}

	private CustomScan customScan(ScannerMain menu) {
		return build(CustomScan.class, click(menu, R.id.bCustomScan, CustomScan.class));
	}

	/** CustomScan's Add, then the chooser's Add. */
	private BrowsePackages browse(CustomScan custom) {
		// The chooser is opened from CustomScan's Add, and the browser from the chooser's own Add.
		toChoose = click(custom, R.id.bAddPackages, ChoosePackages.class);
		choose = build(ChoosePackages.class, toChoose);
		toBrowse = click(choose, R.id.bAddPackages, BrowsePackages.class);
		return build(BrowsePackages.class, toBrowse);
	}

	/** Ticks rows, Add, then Back from the chooser to CustomScan; returns the chooser's rows. */
	private List<String> add(CustomScan custom, BrowsePackages browse, String... labels) {
		for (String label : labels)
			tick(browse.getListView(), label);
		browse.findViewById(R.id.bAddApp).performClick();
		// Delivers the ticked packages to the chooser first, so its rows can be read before it
		// closes.
		handBack(browse, choose, toBrowse);
		List<String> chosen = rows(choose.getListView());
		choose.finish(); // Back on a device; Robolectric's onBackPressed skips the app's finish()
		// The chooser's result reaches CustomScan, which then updates countText and packageInfos.
		handBack(choose, custom, toChoose);
		return chosen;
	}

	private ScannerMain menu() {
		return build(ScannerMain.class, new Intent(app, ScannerMain.class));
	}

	/** The menu's Full Scan; returns the report's results by package name. */
	private TreeMap<String, PackageResult> fullScan(ScannerMain menu) {
		// The button only broadcasts; runScanScreens opens the screens the scan asks for and
		// returns the report path.
		menu.findViewById(R.id.bFullScan).performClick();
		TreeMap<String, PackageResult> results = new TreeMap<>();
		// The TreeMap is keyed by package name, so keySet comparisons do not depend on report
		// order.
		for (PackageResult result : ReportManager.loadReport(app, runScanScreens()).packages)
			results.put(result.packageName, result);
		return results;
	}

	@Test
	public void customListScansOnlyTheChosenPackage() throws Exception {
		install("com.example.alpha", "Alpha", makeApk("alpha"), NET);
		install("com.example.beta", "Beta", makeApk("beta"), NET);
		startScanner();
		CustomScan custom = customScan(menu());
		// Both packages are ticked in one visit, and the chooser lists them by label.
		assertEquals(Arrays.asList("Alpha", "Beta"), add(custom, browse(custom), "Alpha", "Beta"));
		assertEquals("2 apps selected", custom.countText.getText().toString());

		// The remove screen is opened from CustomScan's list; its own Remove button drops the
		// ticked rows at once.
		Intent toRemove = click(custom, R.id.bRemovePackages, RemovePackages.class);
		RemovePackages remove = build(RemovePackages.class, toRemove);
		tick(remove.getListView(), "Alpha");
		remove.findViewById(R.id.bRemovePackages).performClick();
		assertEquals(Arrays.asList("Beta"), rows(remove.getListView()));
		// Cancel closes the remove screen, yet countText drops from 2 to 1, so the removal made
		// with Remove is kept.
		remove.findViewById(R.id.bCancel).performClick();
		handBack(remove, custom, toRemove);
		assertEquals("1 app selected", custom.countText.getText().toString());

		custom.findViewById(R.id.bStartScan).performClick();
		ReportFile report = ReportManager.loadReport(app, runScanScreens());
		// Only Beta is left to scan, so the report counts 1 package and lists com.example.beta
		// alone.
		assertEquals(1, report.packagesScanned);
		assertEquals("com.example.beta", report.packages.get(0).packageName);
		assertEquals(1, report.packages.size());
	}

	@Test
	public void chooserAddsANameInsideAnotherAndScanGoesPastAnUninstalledOne() throws Exception {
		install("com.example.app", "App", makeApk("app"), NET);
		// "com.example.app" is a prefix of "com.example.apps", so each name contains the other's
		// start.
		install("com.example.apps", "Apps", makeApk("apps"), NET);
		startScanner();
		CustomScan custom = customScan(menu());
		add(custom, browse(custom), "Apps");
		// Adding App after Apps must still add it; the chooser then lists both by label.
		assertEquals(Arrays.asList("App", "Apps"), add(custom, browse(custom), "App"));

		// The package is uninstalled after it was chosen, and the scan must still reach
		// com.example.apps.
		shadowOf(app.getPackageManager()).removePackage("com.example.app");
		custom.findViewById(R.id.bStartScan).performClick();
		ReportFile report = ReportManager.loadReport(app, runScanScreens());
		assertEquals("com.example.apps", report.packages.get(0).packageName);
	}

	@Test
	public void trustedAppIsSkippedUntilRemovedFromTrustedApps() throws Exception {
		install("com.example.trusted", "Trusted", makeApk("trusted"), NET);
		install("com.example.other", "Other", makeApk("other"), NET);
		startScanner();
		ScannerMain menu = menu();
		PackageResult trusted = fullScan(menu).get("com.example.trusted");
		// The other test files and comments already cover this report row; no note is needed here
		// beyond the existing one.
		trusted.flagged = true; // as the report list marks an installed package
		// PackageScan reads the PackageResult from the PACKAGESCAN extra.
		PackageScan details = build(PackageScan.class, new Intent(app, PackageScan.class).putExtra("PACKAGESCAN", trusted));
		ArrayList<View> ignore = new ArrayList<>();
		// The Ignore button is found by its text; findViewsWithText matches case-insensitive
		// substrings.
		details.getWindow().getDecorView().findViewsWithText(ignore, "Ignore", View.FIND_VIEWS_WITH_TEXT);
		ignore.get(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the dialog listener, which stores the package and finishes the screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(details.isFinishing());

		// Once ignored, Trusted is absent from the browser and from a full scan.
		assertEquals(Arrays.asList("Other"), rows(browse(customScan(menu)).getListView()));
		assertEquals(Collections.singleton("com.example.other"), fullScan(menu).keySet());

		// The menu's Trusted Apps button opens RemovePackages listing the ignored package.
		RemovePackages screen = build(RemovePackages.class, click(menu, R.id.bTrustedApps, RemovePackages.class));
		assertEquals(Arrays.asList("Trusted"), rows(screen.getListView()));
		tick(screen.getListView(), "Trusted");
		screen.findViewById(R.id.bRemovePackages).performClick();
		assertEquals(Arrays.asList(), rows(screen.getListView()));
		// After it is removed there, the next full scan includes the package again.
		assertTrue(fullScan(menu).containsKey("com.example.trusted"));
	}

	@Test
	public void everyListOrdersByLabelIgnoringCase() throws Exception {
		install("com.example.a", "charlie", makeApk("a"));
		install("com.example.b", "Bravo", makeApk("b"));
		install("com.example.c", "alpha", makeApk("c"));
		// A case-sensitive order would put "Bravo" first, since uppercase sorts before lowercase;
		// ignoring case gives alpha, Bravo, charlie.
		List<String> sorted = Arrays.asList("alpha", "Bravo", "charlie");
		CustomScan custom = customScan(menu());
		BrowsePackages browse = browse(custom);
		assertEquals(sorted, rows(browse.getListView()));
		// The rows are ticked in reverse order, yet the chooser still returns them sorted.
		assertEquals(sorted, add(custom, browse, "charlie", "Bravo", "alpha"));
		List<String> listed = new ArrayList<>();
		// CustomScan's own packageInfos must keep the same label order as its screens.
		for (InstalledPackage info : custom.packageInfos)
			listed.add(info.packageInfo.applicationInfo.loadLabel(app.getPackageManager()).toString());
		assertEquals(sorted, listed);
		RemovePackages remove = build(RemovePackages.class, click(custom, R.id.bRemovePackages, RemovePackages.class));
		assertEquals(sorted, rows(remove.getListView()));
	}

	@Test
	public void browseHidesOwnTrustedChosenAndSystemOrPrivateUnlessRootedAndTicked() throws Exception {
		install("com.example.plain", "Plain", makeApk("plain"));
		install("com.example.chosen", "Chosen", makeApk("chosen"));
		install("com.example.trusted", "Trusted", makeApk("trusted"));
		// The paths under /system/app and /data/app-private mark these two as system and private
		// packages.
		install("com.example.system", "System", new File("/system/app/System.apk"));
		install("com.example.private", "Private", new File("/data/app-private/Private.apk"));
		// Puts com.example.trusted into trusted_apps directly, as Ignore would.
		app.getSharedPreferences("trusted_apps", 0).edit().putString("com.example.trusted", "0").commit();
		CustomScan custom = customScan(menu());
		BrowsePackages browse = browse(custom);
		// Without root the system-apps box is hidden.
		assertEquals(View.GONE, browse.findViewById(R.id.cbShowSystemApps).getVisibility());
		// The browser hides trusted, system and private packages; Chosen is still offered because
		// it has not been added yet.
		assertEquals(Arrays.asList("Chosen", "Plain"), rows(browse.getListView()));
		add(custom, browse, "Chosen");
		// RootChecker.rooted is static and read when the browser is built, so it is set before
		// browse.
		RootChecker.rooted = true;
		browse = browse(custom);
		ListView list = browse.getListView();
		// Chosen is now hidden because CustomScan already holds it.
		assertEquals(Arrays.asList("Plain"), rows(list));
		browse.findViewById(R.id.cbShowSystemApps).performClick();
		assertEquals(Arrays.asList("Plain", "System"), rows(list));
		browse.findViewById(R.id.cbShowPrivateApp).performClick();
		// Each box adds its own kind of package, and the rows stay in label order.
		assertEquals(Arrays.asList("Plain", "Private", "System"), rows(list));
		browse.findViewById(R.id.cbShowSystemApps).performClick();
		assertEquals(Arrays.asList("Plain", "Private"), rows(list));
		RootChecker.rooted = false; // root lost, as a failed request leaves it; both boxes ticked
		browse.findViewById(R.id.cbShowSystemApps).performClick();
		// With root lost, ticking both boxes shows neither system nor private packages.
		assertEquals(Arrays.asList("Plain"), rows(list));
	}
}
