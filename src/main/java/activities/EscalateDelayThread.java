package activities;

import com.jalrotia.engine.receivers.Bootstrapper;

/**
 * Waits after an escalation change, then restarts the scanner through Bootstrapper on the UI
 * thread.
 */
final class EscalateDelayThread extends Thread {

	/** Constructor, saves the options instance and the delay. **/
	EscalateDelayThread(Options options, int delayMillis) {
		this.owner = options;
		// Must not be negative: Thread.sleep then throws IllegalArgumentException, which is not
		// caught, and no restart follows.
		this.delayMillis = delayMillis;
	}

	/** Sleeps delayMillis, then runs Bootstrapper.initialize on the UI thread. **/
	@Override
	public final void run() {
		try {
			Thread.sleep(this.delayMillis);
		} catch (InterruptedException e) {
			// The restart goes ahead early.
		}
		// Bootstrapper runs on the UI thread, with the application context rather than the
		// activity itself.
		this.owner.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Requests root when "Escalate" is on, and starts the scanner service.
				Bootstrapper.initialize(EscalateDelayThread.this.owner.getApplicationContext());
			}
		});
	}

	/** The owning Options activity. **/
	final Options owner;

	/** Delay before the restart, in milliseconds. **/
	final int delayMillis;

}
