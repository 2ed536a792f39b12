/*
 * Polls ScannerService every 100 ms until its state is Ready or the task is cancelled, publishing
 * the queued count. TaskManager sets itself as manager, and progress, finish and cancel reach it
 * on the UI thread; while manager is null, they are dropped.
 */
package com.async.task.manager;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.jalrotia.engine.scanner.ScanState;
import com.jalrotia.engine.scanner.ScannerService;

/**
 * Waits in the background until the locating threads have queued the packages (the scanner's
 * state becomes Ready), publishing how many are queued so far.
 */
public final class ProgressTask extends AsyncTask<Void, String, Boolean> {
	final Resources resources;
	final Context context;
	TaskManager manager = null;
	String message = "Locating packages...";

	public ProgressTask(Resources resources, Context context) {
		this.resources = resources;
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		while (ScannerService.state != ScanState.Ready && !isCancelled()) {
			publishProgress("Locating packages... " + ScannerService.queuedCount + " queued");
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early, and the result is still true unless the task
				// was cancelled.
				break;
			}
		}
		return Boolean.valueOf(!isCancelled());
	}

	@Override
	protected void onProgressUpdate(String... values) {
		// Kept so that a TaskManager that takes the task back can show the latest text at once.
		message = values[0];
		if (manager != null)
			manager.onProgress(message);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (manager != null)
			manager.onComplete();
	}

	@Override
	protected void onCancelled() {
		if (manager != null)
			manager.onComplete();
	}
}
