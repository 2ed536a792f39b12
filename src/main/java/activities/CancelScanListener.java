package activities;

import android.view.View;

/**
 * Closes the custom scan screen.
 */
final class CancelScanListener implements View.OnClickListener {

	/** Constructor, saves the custom scan instance. **/
	CancelScanListener(CustomScan customScan) {
		// Holds the activity so the click can finish it.
		this.owner = customScan;
	}

	/** Ends the activity. **/
	@Override
	public final void onClick(View v) {
		// Sets no result, so a caller started for a result gets RESULT_CANCELED.
		this.owner.finish();
	}

	/** The owning CustomScan activity. **/
	final CustomScan owner;

}
