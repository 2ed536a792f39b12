package com.async.task.manager;

/**
 * Told on the UI thread when a task run by a TaskManager has ended, finished or cancelled.
 */
public interface OnTaskCompleteListener {
	/**
	 * Called from TaskManager.onComplete. task.isCancelled() tells a cancelled run from a finished
	 * one.
	 */
	void onTaskComplete(ProgressTask task);
}
