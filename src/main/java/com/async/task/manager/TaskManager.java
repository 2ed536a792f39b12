package com.async.task.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * Runs one ProgressTask behind a progress dialog and tells the listener when it ends.
 * Cancelling the dialog cancels the task.
 */
public final class TaskManager implements DialogInterface.OnCancelListener {
	private final OnTaskCompleteListener listener;
	private final ProgressDialog dialog;
	private ProgressTask task = null;

	public TaskManager(Activity activity, OnTaskCompleteListener listener) {
		this.listener = listener;
		dialog = new ProgressDialog(activity);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		// A back press cancels the dialog, and onCancel then cancels the task.
		dialog.setOnCancelListener(this);
	}

	public void runTask(ProgressTask task) {
		this.task = task;
		// Attached before execute, so the first progress update already reaches the dialog.
		task.manager = this;
		showDialog();
		// An AsyncTask runs only once; passing a task again makes execute throw
		// IllegalStateException.
		task.execute();
	}

	/** Hands the running task over, detached, to keep across a configuration change. */
	public Object retainTask() {
		if (task != null)
			task.manager = null;
		return task;
	}

	/** Takes back a retained task; one that ended meanwhile is reported at once. */
	public void restoreTask(Object instance) {
		task = (ProgressTask) instance;
		if (task == null)
			return;
		task.manager = this;
		// A task that ended while detached had no manager to tell, so the listener is told here.
		if (task.getStatus() == AsyncTask.Status.FINISHED)
			onComplete();
		else
			showDialog();
	}

	private void showDialog() {
		dialog.setMessage(task.message);
		dialog.show();
	}

	void onProgress(String message) {
		dialog.setMessage(message);
	}

	void onComplete() {
		dialog.dismiss();
		ProgressTask ended = task;
		// Cleared before the listener runs, so the listener may start a new task with runTask.
		task = null;
		listener.onTaskComplete(ended);
	}

	@Override
	public void onCancel(DialogInterface d) {
		if (task != null)
			task.cancel(true);
	}
}
