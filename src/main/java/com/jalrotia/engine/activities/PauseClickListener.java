/*
 * Toggles the shared ScannerService state between Running and Paused when the pause button is
 * pressed, and relabels that button with the action the next press will take.
 */
package com.jalrotia.engine.activities;

import android.view.View;

import com.jalrotia.engine.scanner.ScanState;
import com.jalrotia.engine.scanner.ScannerService;

final class PauseClickListener implements View.OnClickListener {

	PauseClickListener(ScanProgressBar progressBar) {
        this.bar = progressBar;
	}
	
	@Override
	public final void onClick(View v) {
		// Any other state, such as Stopped, leaves both the state and the button label unchanged.
		if(ScannerService.state == ScanState.Running) {
			ScannerService.state = ScanState.Paused;
			this.bar.pauseResumeButton.setText("Resume");
		} else if(ScannerService.state == ScanState.Paused) {
			ScannerService.state = ScanState.Running;
			this.bar.pauseResumeButton.setText("Pause");
		}
	}

	/** ProgressBar owner. **/
    final ScanProgressBar bar;
	
}
