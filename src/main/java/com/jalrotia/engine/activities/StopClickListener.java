package com.jalrotia.engine.activities;

import android.view.View;

import com.jalrotia.engine.scanner.ScanState;
import com.jalrotia.engine.scanner.ScannerService;

final class StopClickListener implements View.OnClickListener {

	/** Constructor, saves the owner instances. **/
	StopClickListener(ScanProgressBar progressBar) {
        this.bar = progressBar;
	}
	
	/**
	 * Ends the activity.
	 * @param v The view that was clicked.
	 */
	@Override
	public final void onClick(View v) {
		// paused is set before stopping, so messages still queued do not trigger onScanComplete.
		this.bar.paused = true;
		this.bar.progressUpdater.stopTicker();		
		// Stopped is shared state with the scanner service; this ends the scan, not only the
		// screen.
		ScannerService.state = ScanState.Stopped;
		this.bar.finish();
	}
	
    /** ProgressBar Owner. **/
    final ScanProgressBar bar;

}
