package com.jalrotia.engine.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalrotia.engine.AppContext;
import com.jalrotia.engine.AppTestBase;
import com.jalrotia.engine.receivers.PackageAddedReceiver;
import com.jalrotia.engine.report.PackageResult;
import com.jalrotia.engine.report.ReportFile;
import com.jalrotia.engine.report.ReportManager;

import java.io.File;

import org.junit.Test;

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
}
