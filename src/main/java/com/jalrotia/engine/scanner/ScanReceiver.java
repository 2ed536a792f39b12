/*
 * Dispatches the scanner's broadcasts for the service it was built with. A single-package request
 * is looked up and queued as a ScanRequest. It is then either shown through the progress activity,
 * or scanned at once by ScanAsyncTask with a notification. Multi-package and all-package requests
 * open LocatePackages with the current scan flags. A ready signal starts ScanAsyncTask when the
 * queue is Ready. Each action first waits while the signature load is in progress.
 */
package com.jalrotia.engine.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.jalrotia.engine.Logger;
import com.jalrotia.engine.activities.LocatePackages;
import com.jalrotia.engine.activities.ScanProgressBar;
import com.jalrotia.engine.report.NotificationHelper;
import com.jalrotia.lite.R;

import java.util.ArrayList;

public final class ScanReceiver extends BroadcastReceiver {
	final ScannerService service;

	public ScanReceiver(ScannerService scannerService) {
		service = scannerService;
	}

	public final void onReceive(Context context, Intent intent) {
		int secondsWaited = 0;
		String packageName;
		PackageInfo packageInfo;

		// Wait up to 60 seconds for the signature database to finish loading
		if (ScannerService.initialized) {
			// SignatureLoadTask holds ScannerService.initialized true only while the database
			// loads, so this polls once a second for at most 60 seconds, blocking the thread
			// running onReceive.
			do {
				if (secondsWaited >= 60 || !ScannerService.initialized) {
					break;
				}

				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				secondsWaited++;
			} while (true);
		}

		// Extras are read without a null check, so package and package-list intents need them;
		// missing keys give false, 0 or null.
		Bundle bundle = intent.getExtras();
		Logger.log("SCANNER", "Received intent: " + intent.getAction());
		PackageManager packageManager = service.getPackageManager();

		if (ScannerService.ACTION_SCAN_PACKAGE.equals(intent.getAction())) {
			boolean userLaunched = bundle.getBoolean("INTERACTIVE");
			int scanOptions = bundle.getInt("OPTIONS");
			packageName = bundle.getString("PACKAGE");

			if (packageManager == null) {
				return;
			}

			try {
				// An unknown package ends handling silently.
				packageInfo = packageManager.getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return;
			}

			// getPackageInfo returns non-null when it succeeds, so this check never fires.
			if (packageInfo == null) {
				return;
			}

			// Watch for the package file to appear
			if (packageName != null) {
				(new ScanTimeout(this, packageInfo)).start();
				// State is cleared only after a finished or stopped run, so a package arriving
				// during a scan joins the current queue and results.
				if (ScannerService.state == ScanState.Stopped) {
					ScannerService.resetState();
					Logger.log("SCANNER", "State cleared");
				}

				// Queue the app for scanning
				ScanRequest scanRequest = new ScanRequest(packageName, packageInfo.applicationInfo.sourceDir, scanOptions);
				ScannerService.queuePackage(context, packageManager, scanRequest, packageInfo);
				// Ready lets a later SCAN_READY broadcast start the task.
				ScannerService.state = ScanState.Ready;

				if (userLaunched) {
					Intent progressIntent = new Intent(service, ScanProgressBar.class);
					progressIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					progressIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					service.startActivity(progressIntent);
				} else {
					// Non-interactive scans start right away instead of waiting for SCAN_READY.
					NotificationHelper.notify(context, "Scanning package...", "Currently protecting",
							NotificationHelper.mainType, null, Boolean.valueOf(false), R.drawable.status_bar);
					(new ScanAsyncTask(service)).execute(new ScanRequest[0]);
				}
			}
		}

		// Action checks are separate ifs, and each intent carries one action, so at most one
		// branch runs.
		if (ScannerService.ACTION_SCAN_PACKAGES.equals(intent.getAction())) {
			ArrayList<String> packageList = bundle.getStringArrayList("PACKAGES");
			Intent pkgsSelectIntent = new Intent(service, LocatePackages.class);
			pkgsSelectIntent.putExtra("INTERACTIVE", true);
			pkgsSelectIntent.putStringArrayListExtra("PACKAGES", packageList);
			pkgsSelectIntent.putExtra("OPTIONS", ScannerService.scanFlags);
			pkgsSelectIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			pkgsSelectIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			pkgsSelectIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			pkgsSelectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(pkgsSelectIntent);
		}

		if (ScannerService.ACTION_SCAN_ALL_PACKAGES.equals(intent.getAction())) {
			// Clears previous results before the all-packages selection opens.
			ScannerService.resetState();
			Intent allPkgsIntent = new Intent(service, LocatePackages.class);
			allPkgsIntent.putExtra("INTERACTIVE", true);
			allPkgsIntent.putExtra("OPTIONS", ScannerService.scanFlags);
			allPkgsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			allPkgsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			allPkgsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			allPkgsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(allPkgsIntent);
		}

		// Start scanning if the queue is ready
		if (ScannerService.ACTION_SCAN_READY.equals(intent.getAction()) && ScannerService.state == ScanState.Ready) {
			// Runs only in Ready state, so a repeated ready broadcast after the task has set
			// Running starts nothing.
			ScanAsyncTask asyncScanTask = new ScanAsyncTask(service);
			asyncScanTask.execute(new ScanRequest[0]);
		}
	}
}
