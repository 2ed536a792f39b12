/*
 * Runs the database load and then the icon save from doInBackground; the other callbacks do
 * nothing.
 */
package com.jalrotia.engine.scanner;

import android.os.AsyncTask;

/**
 * Loads the signature database in the background.
 */
final class SignatureLoadTask extends AsyncTask {
	final ScannerService service;

	SignatureLoadTask(ScannerService scannerService) {
		service = scannerService;
	}

	protected final Object doInBackground(Object aobj[]) {
		// The flag stays true only during loadDatabase, and ScanReceiver waits on it. If the flag
		// is already set, loading is skipped but icons are still saved.
		if (!ScannerService.initialized) {
			ScannerService.initialized = true;
			ScannerService.loadDatabase();
			ScannerService.initialized = false;
		}

		ScannerService.saveAppIcons(ScannerService.appContext);
		return "Loaded";
	}

	protected final void onPostExecute(Object obj) {
	}

	protected final void onPreExecute() {
	}

	protected final void onProgressUpdate(Object aobj[]) {
	}
}
