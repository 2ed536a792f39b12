/*
 * Drains the scanner's shared request queue on a background thread. It marks the service Running
 * and hands requests one by one to scanPackage until the queue empties or state turns Stopped. It
 * then writes a report when not stopped, and posts a notification if any threat was counted.
 */
package com.jalrotia.engine.scanner;

import android.os.AsyncTask;

import com.jalrotia.engine.report.NotificationHelper;
import com.jalrotia.engine.report.ReportManager;
import com.jalrotia.lite.R;

public final class ScanAsyncTask extends AsyncTask {
	final ScannerService service;

	public ScanAsyncTask(ScannerService scannerService) {
		service = scannerService;
	}

	private ScanRequest runScan() {
		String reportFile = null;

		try {
			ScannerService.state = ScanState.Running;

			if (ScannerService.pending == null) {
				return null;
			}

			do {
				if (ScannerService.pending.isEmpty() || ScannerService.state == ScanState.Stopped) {
					break;
				}

				// When this returns true no request is taken in this pass, and the loop tests the
				// exit conditions again.
				if (!service.waitIfPaused()) {
					ScanRequest item = (ScanRequest) ScannerService.pending.remove();

					if (item.packageName == null) {
						ScannerService.currentPackage = "Unavailable";
					} else {
						ScannerService.currentPackage = item.packageName;
					}

					service.scanPackage(item);
				}
			} while (true);

			// A Stop ends the loop without a report, which leaves reportFile null for the
			// notification below.
			if (ScannerService.state != ScanState.Stopped) {
				reportFile = ReportManager.generateReport(service.getApplicationContext(), ScannerService.processedCount,
						ScannerService.results);
				ScannerService.state = ScanState.Stopped;
			}
		} catch (Exception exception) {
			ScannerService.state = ScanState.Stopped;
			exception.printStackTrace();
		}

		// Notify user if a threat was detected
		if (ScannerService.threatCount > 0) {
			NotificationHelper.notify(service.getApplicationContext(), "Threat detected", "Requires your attention", NotificationHelper.reportType,
					reportFile, Boolean.valueOf(true), R.drawable.status_bar_threat_detected);
		}

		return null;
	}

	protected final Object doInBackground(Object aobj[]) {
		return runScan();
	}
}
