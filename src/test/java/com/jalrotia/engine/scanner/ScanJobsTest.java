package com.jalrotia.engine.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScanJobsTest extends AppTestBase {

	@Test
	public void serviceStartRegistersLoadsAndNotifies() throws Exception {
		install("com.example.clean", "Clean", makeApk("clean"));
		app.getSharedPreferences("config", 0).edit().putBoolean("ShowTrayIcon", true).commit();
		startScanner();
		assertEquals(2, ScannerService.signatureCount);
		assertTrue(new File(app.getFilesDir(), "scanner.sdb").exists());
		boolean scanReceiver = false, addedReceiver = false;
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			scanReceiver |= w.broadcastReceiver instanceof ScanReceiver;
			addedReceiver |= w.broadcastReceiver instanceof PackageAddedReceiver;
		}
		assertTrue(scanReceiver && addedReceiver);
		waitFor("icons", () -> new File(AppContext.iconDir, "com.example.clean.png").exists());
		assertEquals("Protection Enabled", notifications().get(0).tickerText);
	}

	@Test
	public void fullScanWritesReportWithFinding() throws Exception {
		install("com.example.clean", "Clean", makeApk("clean"), "android.permission.INTERNET");
		install("com.example.eicar", "Eicar", makeEicar("eicar"));
		startScanner();
		app.sendBroadcast(new Intent(ScannerService.ACTION_SCAN_ALL_PACKAGES));
		String path = runScanScreens();

		assertEquals(1, reportFiles().length);
		ReportFile report = ReportManager.loadReport(app, path);
		assertNotNull(report);
		assertEquals(2, report.packagesScanned);
		assertEquals(2, report.packages.size());
		for (PackageResult result : report.packages) {
			if (result.packageName.equals("com.example.eicar")) {
				assertEquals("EICAR-Test-File", result.findings.get(0).name);
			} else {
				assertEquals("com.example.clean", result.packageName);
				assertEquals("android.permission.INTERNET", result.permissions.get(0).permissionName);
			}
		}
	}

	@Test
	public void pauseResumeThenStopEndsScanWithoutReport() throws Exception {
		install("com.example.one", "One", makeApk("one"), "android.permission.INTERNET");
		install("com.example.two", "Two", makeApk("two"), "android.permission.INTERNET");
		startScanner();
		// The scan waits at its first package until the test lets it go on.
		final CountDownLatch hold = new CountDownLatch(1);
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
		waitFor("locating screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		Robolectric.buildActivity(LocatePackages.class, nextActivity(LocatePackages.class)).setup();
		waitFor("progress screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		ScanProgressBar bar = Robolectric.buildActivity(ScanProgressBar.class, nextActivity(ScanProgressBar.class)).setup().get();
		waitFor("scan running", () -> ScannerService.state == ScanState.Running);

		Button pause = (Button) bar.findViewById(R.id.btnPauseResume);
		pause.performClick();
		assertEquals(ScanState.Paused, ScannerService.state);
		assertEquals("Resume", pause.getText().toString());
		pause.performClick();
		assertEquals(ScanState.Running, ScannerService.state);
		assertEquals("Pause", pause.getText().toString());

		bar.findViewById(R.id.btnCancel).performClick();
		assertTrue(bar.isFinishing());
		hold.countDown();
		waitFor("first package", () -> ScannerService.processedCount == 1);
		Thread.sleep(500);
		assertEquals(1, ScannerService.processedCount);
		assertEquals(0, reportFiles().length);
	}

	@Test
	public void newPackageIsScannedOnInstallWithoutProgressScreen() throws Exception {
		app.getSharedPreferences("config", 0).edit().putBoolean("ScanOnInstall", true).putBoolean("ShowTrayIcon", true).commit();
		startScanner();
		install("com.example.eicar", "Eicar", makeEicar("eicar"));
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.eicar")));
		waitFor("report", () -> reportFiles().length == 1);
		waitFor("threat notice", () -> "Threat detected".equals(notifications().get(0).tickerText));
		assertEquals(null, shadowOf(app).peekNextStartedActivity());
		assertEquals("com.example.eicar", ReportManager.loadReport(app, reportFiles()[0].getPath()).packages.get(0).packageName);
	}

	@Test
	public void updateIsScannedOnlyWithScanUpdates() throws Exception {
		app.getSharedPreferences("config", 0).edit().putBoolean("ScanOnInstall", true).commit();
		Intent update = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app"))
				.putExtra(Intent.EXTRA_REPLACING, true);
		new PackageAddedReceiver().onReceive(app, update);
		assertEquals(0, scanRequests());
		app.getSharedPreferences("config", 0).edit().putBoolean("ScanUpdates", true).commit();
		new PackageAddedReceiver().onReceive(app, update);
		assertEquals(1, scanRequests());
	}

	private int scanRequests() {
		int count = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (ScannerService.ACTION_SCAN_PACKAGE.equals(intent.getAction()) && "com.example.app".equals(intent.getStringExtra("PACKAGE")))
				count++;
		return count;
	}

	@Test
	public void bootStartsScannerOnlyWithLoadOnBoot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(app).getNextStartedService());
		assertTrue(!new File(app.getFilesDir(), "scanner.sdb").exists());

		app.getSharedPreferences("config", 0).edit().putBoolean("LoadOnBoot", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("com.jalrotia.engine.scanner.ScannerService", shadowOf(app).getNextStartedService().getAction());
		assertTrue(new File(app.getFilesDir(), "scanner.sdb").exists());
	}
}
