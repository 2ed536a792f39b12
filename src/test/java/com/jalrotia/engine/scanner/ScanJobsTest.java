/*
 * Drives the scanner service end to end under Robolectric. Packages are installed as fake APK
 * files, ScannerService is started, and scans are triggered by broadcasts. The tests then check
 * receivers, notifications, icons, report files and ScanState. Full scans pass through the
 * LocatePackages and ScanProgressBar screens, while install-time scans run without a screen. Two
 * tests replace shared static state, ScannerService.pending or SignatureParser.signatures, to
 * steer a running scan, and flags in the "config" preferences choose which paths run.
 */
package com.jalrotia.engine.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.Button;

import com.jalrotia.engine.AppContext;
import com.jalrotia.engine.AppTestBase;
import com.jalrotia.engine.activities.LocatePackages;
import com.jalrotia.engine.activities.ScanProgressBar;
import com.jalrotia.engine.receivers.PackageAddedReceiver;
import com.jalrotia.engine.report.PackageResult;
import com.jalrotia.engine.report.ReportFile;
import com.jalrotia.engine.report.ReportManager;

import com.jalrotia.lite.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class ScanJobsTest extends AppTestBase {

	/** Installs a package whose icon is an adaptive one, which is no bitmap. */
	private void installAdaptive(String name, String label, File file, String... permissions) {
		install(name, label, file, permissions);
		// The shadow package manager hands back this drawable as the app icon, so icon saving must
		// cope with a drawable that is not a BitmapDrawable.
		shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(name,
				new AdaptiveIconDrawable(new ColorDrawable(Color.WHITE), new ColorDrawable(Color.GREEN)));
	}

	@Test
	public void serviceStartRegistersLoadsAndNotifies() throws Exception {
		installAdaptive("com.example.adaptive", "Adaptive", makeApk("adaptive"));
		install("com.example.clean", "Clean", makeApk("clean"));
		app.getSharedPreferences("config", 0).edit().putBoolean("ShowTrayIcon", true).commit();
		ServiceController<ScannerService> service = startScanner();
		service.startCommand(0, 2); // Main starts the service again on each launch
		// Two keys are expected from the shipped database: one MD5 and one SHA-1 for the same
		// record, as ScannerRulesTest also shows.
		assertEquals(2, ScannerService.signatureCount);
		assertTrue(new File(app.getFilesDir(), "scanner.sdb").exists());
		// Starting twice must not register the receivers again, so each receiver type is counted
		// and must appear exactly once.
		int scanReceivers = 0, addedReceivers = 0;
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			scanReceivers += w.broadcastReceiver instanceof ScanReceiver ? 1 : 0;
			addedReceivers += w.broadcastReceiver instanceof PackageAddedReceiver ? 1 : 0;
		}
		assertEquals(1, scanReceivers);
		assertEquals(1, addedReceivers);
		// Icons are written in the background, so the test waits for the PNG file named after the
		// package.
		waitFor("icons", () -> new File(AppContext.iconDir, "com.example.clean.png").exists());
		// With ShowTrayIcon set, starting the service posts a notification with this ticker text.
		assertEquals("Protection Enabled", notifications().get(0).tickerText);
	}

	@Test
	public void fullScanWritesReportWithFinding() throws Exception {
		install("com.example.clean", "Clean", makeApk("clean"), "android.permission.INTERNET");
		install("com.example.eicar", "Eicar", makeEicar("eicar"));
		installAdaptive("com.example.adaptive", "Adaptive", makeApk("adaptive"), "android.permission.INTERNET");
		startScanner();
		// This broadcast starts a full scan. runScanScreens then takes it through the scan screens
		// and gives the path that loadReport reads.
		app.sendBroadcast(new Intent(ScannerService.ACTION_SCAN_ALL_PACKAGES));
		String path = runScanScreens();

		assertEquals(1, reportFiles().length);
		ReportFile report = ReportManager.loadReport(app, path);
		assertNotNull(report);
		// All three installed packages are counted and reported. The EICAR one is reported for its
		// finding, the other two for their INTERNET permission, so the adaptive icon does not stop
		// its package from being scanned.
		assertEquals(3, report.packagesScanned);
		assertEquals(3, report.packages.size());
		for (PackageResult result : report.packages) {
			if (result.packageName.equals("com.example.eicar")) {
				assertEquals("EICAR-Test-File", result.findings.get(0).name);
			} else {
				assertTrue(result.packageName.equals("com.example.clean") || result.packageName.equals("com.example.adaptive"));
				assertEquals("android.permission.INTERNET", result.permissions.get(0).permissionName);
			}
		}
	}

	/** A package file of the given entries, in order: name, content, name, content... */
	private File apk(String name, Object... entries) throws IOException {
		File file = new File(app.getCacheDir(), name + ".apk");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		// Entries are read in pairs, so an odd count, or a name or content of the wrong type,
		// throws an exception.
		for (int i = 0; i < entries.length; i += 2) {
			zip.putNextEntry(new ZipEntry((String) entries[i]));
			zip.write((byte[]) entries[i + 1]);
		}
		zip.close();
		return file;
	}

	/** Sets a file's length: cuts it short, or makes it a sparse file that long. */
	private static File resize(File file, long length) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.setLength(length);
		raf.close();
		return file;
	}

	@Test
	public void fullScanHashesPastEmptyEntriesAndSkipsOversizedAndCutPackages() throws Exception {
		// The dex content starts with the bytes FileSignatures treats as dex. noise is random data
		// from a fixed seed, so the cut package is the same on every run.
		byte[] dex = "dex\n035\0nested".getBytes(), noise = new byte[8192];
		new Random(1).nextBytes(noise);
		// The empty entry comes first, so the scan must hash past a zero-length entry to reach
		// classes.dex.
		install("com.example.nested", "Nested", apk("nested", "assets/empty", new byte[0], "classes.dex", dex));
		// (1 << 26) + 1 is 67,108,865 bytes, one byte over 64 MiB. The package carries a
		// permission, yet it must still be left out of the report.
		install("com.example.big", "Big", resize(new File(app.getCacheDir(), "big.apk"), (1 << 26) + 1), "android.permission.INTERNET");
		// Random data barely compresses, so cutting the zip to 1024 bytes drops its end and
		// central directory, leaving an archive that cannot be read whole.
		install("com.example.cut", "Cut", resize(apk("cut", "classes.dex", noise), 1024), "android.permission.INTERNET");
		startScanner();
		// The database names the dex entry's digest as it names the test file's
		String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(dex)));
		// This is done after startScanner, so loading the database cannot replace the added key.
		SignatureParser.signatures.put(md5, SignatureParser.signatures.get("44D88612FEA8A8F36DE82E1278ABB02F"));
		app.sendBroadcast(new Intent(ScannerService.ACTION_SCAN_ALL_PACKAGES));

		ReportFile report = ReportManager.loadReport(app, runScanScreens());
		// Only the nested package is reported. Big and cut are skipped even though each carries a
		// permission.
		assertEquals(1, report.packages.size());
		assertEquals("com.example.nested", report.packages.get(0).packageName);
		assertEquals("EICAR-Test-File", report.packages.get(0).findings.get(0).name);
	}

	@Test
	public void pauseResumeThenStopEndsScanWithoutReport() throws Exception {
		install("com.example.one", "One", makeApk("one"), "android.permission.INTERNET");
		install("com.example.two", "Two", makeApk("two"), "android.permission.INTERNET");
		startScanner();
		// The scan waits at its first package until the test lets it go on.
		final CountDownLatch hold = new CountDownLatch(1);
		// The scan takes each next package through remove(), so blocking there holds the scan at
		// its first package while the screens are driven.
		ScannerService.pending = new LinkedList() {
			@Override
			public Object remove() {
				try {
					hold.await();
				} catch (InterruptedException e) {
				}
				return super.remove();
			}
		};
		app.sendBroadcast(new Intent(ScannerService.ACTION_SCAN_ALL_PACKAGES));
		// A full scan first opens LocatePackages. The test builds that activity itself from the
		// started intent, and it in turn starts ScanProgressBar.
		waitFor("locating screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		Robolectric.buildActivity(LocatePackages.class, nextActivity(LocatePackages.class)).setup();
		waitFor("progress screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		ScanProgressBar bar = Robolectric.buildActivity(ScanProgressBar.class, nextActivity(ScanProgressBar.class)).setup().get();
		waitFor("scan running", () -> ScannerService.state == ScanState.Running);

		Button pause = (Button) bar.findViewById(R.id.btnPauseResume);
		// Each click flips the state between Running and Paused and swaps the button label to
		// match.
		pause.performClick();
		assertEquals(ScanState.Paused, ScannerService.state);
		assertEquals("Resume", pause.getText().toString());
		pause.performClick();
		assertEquals(ScanState.Running, ScannerService.state);
		assertEquals("Pause", pause.getText().toString());

		// Cancel closes the progress screen while the scan thread is still held in remove().
		bar.findViewById(R.id.btnCancel).performClick();
		assertTrue(bar.isFinishing());
		// Releasing the latch lets the first package finish. The half-second wait gives a second
		// package time to start, so a count still at 1 and no report file show that the stop took
		// effect.
		hold.countDown();
		waitFor("first package", () -> ScannerService.processedCount == 1);
		Thread.sleep(500);
		assertEquals(1, ScannerService.processedCount);
		assertEquals(0, reportFiles().length);
	}

	@Test
	public void newPackageIsScannedOnInstallWithoutProgressScreen() throws Exception {
		// ScanOnInstall makes an added-package broadcast start a scan of that package.
		app.getSharedPreferences("config", 0).edit().putBoolean("ScanOnInstall", true).putBoolean("ShowTrayIcon", true).commit();
		startScanner();
		install("com.example.eicar", "Eicar", makeEicar("eicar"));
		// The package name travels in the package: URI, the form the system uses for this
		// broadcast.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.eicar")));
		waitFor("report", () -> reportFiles().length == 1);
		waitFor("threat notice", () -> "Threat detected".equals(notifications().get(0).tickerText));
		// No activity is started: an install-time scan reports only through its report file and
		// notification.
		assertEquals(null, shadowOf(app).peekNextStartedActivity());
		assertEquals("com.example.eicar", ReportManager.loadReport(app, reportFiles()[0].getPath()).packages.get(0).packageName);
	}

	@Test
	public void updateIsScannedOnlyWithScanUpdates() throws Exception {
		app.getSharedPreferences("config", 0).edit().putBoolean("ScanOnInstall", true).commit();
		// EXTRA_REPLACING marks the broadcast as an update to an app already installed.
		Intent update = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app"))
				.putExtra(Intent.EXTRA_REPLACING, true);
		// The receiver is called directly, so no service runs and only the broadcasts it sends are
		// counted.
		new PackageAddedReceiver().onReceive(app, update);
		assertEquals(0, scanRequests());
		app.getSharedPreferences("config", 0).edit().putBoolean("ScanUpdates", true).commit();
		new PackageAddedReceiver().onReceive(app, update);
		// Sent broadcasts are not cleared between calls, so a total of 1 means the first call sent
		// none and the second sent one.
		assertEquals(1, scanRequests());
	}

	private int scanRequests() {
		// Counts sent ACTION_SCAN_PACKAGE broadcasts whose PACKAGE extra names the updated app.
		int count = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (ScannerService.ACTION_SCAN_PACKAGE.equals(intent.getAction()) && "com.example.app".equals(intent.getStringExtra("PACKAGE")))
				count++;
		return count;
	}

	@Test
	public void bootStartsScannerOnlyWithLoadOnBoot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the boot broadcast to its receiver before the checks
		// run.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(app).getNextStartedService());
		assertTrue(!new File(app.getFilesDir(), "scanner.sdb").exists());

		app.getSharedPreferences("config", 0).edit().putBoolean("LoadOnBoot", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// With LoadOnBoot set, the service is started by an intent whose action is the service
		// class name, and the database file is copied.
		assertEquals("com.jalrotia.engine.scanner.ScannerService", shadowOf(app).getNextStartedService().getAction());
		assertTrue(new File(app.getFilesDir(), "scanner.sdb").exists());
	}
}
