package com.jalrotia.engine.activities;

import android.os.Handler;
import android.os.Message;

import com.jalrotia.engine.Logger;

/**
 * Instance of the thread that ticks the progress bar.
 */
final class ProgressTicker extends Thread {

	/**
	 * Constructor, saves the owner and handler instance.
	 * @param bar The owner.
	 * @param handler The handler.
	 */
	ProgressTicker(ScanProgressBar bar, Handler handler) {
		this.bar = bar;
		this.handler = handler;
	}
	
	/** 
	 * Stops the ticker from running.
	 */
	public final void stopTicker() {
		// A plain int is read across threads without volatile, so the loop may not see this write
		// right away.
		this.running = 0;
	}
	
	/**
	 * Runs the ticker and sleeps for .10 seconds 
	 * to queue the display update. The update is
	 * performed by the owner.
	 */
	@Override
	public final void run() {
		// Only run() sets running to 1, so stopTicker called before the thread starts is
		// overwritten.
		this.running = 1;
		
		while (this.running == 1) {
			try {
			    // Ticks every 100 ms, about ten UI updates a second; an interrupt is logged and
			    // does not stop the loop.
			    Thread.sleep(100);
			} catch (InterruptedException e) {
				Logger.log("ERROR", "Thread was Interrupted");
			}
			
			// queue the message
			Message message = handler.obtainMessage();
			// One message is still sent after stopTicker if the stop lands during the sleep.
			handler.sendMessage(message);
		}
		return;
	}
	
	/** Running flag. **/
	int running;

	/** Main thread handler. **/
	Handler handler;
	
	/** Progress Bar owner. **/
	final ScanProgressBar bar;
	
}
