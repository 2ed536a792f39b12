package com.jalrotia.engine.activities;

import android.os.Handler;
import android.os.Message;

import com.jalrotia.engine.scanner.ScanState;
import com.jalrotia.engine.scanner.ScannerService;

/**
 * Handles a message from the progress ticker.
 * Used to update the progress bar on a timed basis.
 */
final class ProgressHandler extends Handler {

	/**
	 * Constructor, stores the owner reference.
	 */
    ProgressHandler(ScanProgressBar bar) {
        this.bar = bar;
    }

    /**
     * Called within the context of a handler loop.
     */
    @Override
    public final void handleMessage(Message message) {

	    // update the progress display
	    this.bar.progressBar.setProgress(ScannerService.bytesRead);
	    // When the max is set after the progress, the progress may first be clamped to the old max
	    // on this tick.
	    this.bar.progressBar.setMax(ScannerService.currentSize);
	    
	    this.bar.packageNameLabel.setText(String.format("%s", ScannerService.currentPackage));
	    this.bar.scannedCountLabel.setText(String.format("%-4d", ScannerService.processedCount));
	    this.bar.totalPackagesLabel.setText(String.format("%4d", ScannerService.queuedCount));
	    this.bar.threatCountLabel.setText(String.format("%4d", ScannerService.threatCount));
	    
	    // check if the scanner is finished and the state has been set
	    if (ScannerService.processedCount + ScannerService.skippedCount >= ScannerService.queuedCount &&
	       ScannerService.state == ScanState.Stopped) {
	       	
	    	// if the ticker is still running, but the scan is finished
	    	if (this.bar.progressUpdater.running != 0 && !this.bar.paused) {
	    		// Any exception from completion is swallowed, so failures in showScanComplete do not
	    		// appear.
	    		try {
		    		    this.bar.progressUpdater.stopTicker();
				        ScanProgressBar.showScanComplete(this.bar);
	    		} catch (Exception e) {
	    			// nothing to see here
	    		}
	    	}
	    }
    }
    
    /** Reference to the owning ScanProgressBar instance. **/
    final ScanProgressBar bar;
}
