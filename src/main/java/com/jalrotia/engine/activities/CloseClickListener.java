package com.jalrotia.engine.activities;

import android.view.View;

/**
 * Closes the report viewer.
 */
final class CloseClickListener implements View.OnClickListener {

	/** Constructor, saves the viewer instance. **/
	CloseClickListener(ReportViewer viewer) {
		this.viewer = viewer;
	}
	
	/** Ends the activity. **/
	@Override
	public final void onClick(View v) {
		this.viewer.finish();
	}
	
	/** The ReportViewer. **/
    final ReportViewer viewer;
    
}
