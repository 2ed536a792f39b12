package activities;

import android.content.Intent;
import android.view.View;

/**
 * Opens the custom scan screen.
 */
final class CustomScanListener implements View.OnClickListener {

	/** Constructor, saves the scanner screen instance. **/
	CustomScanListener(ScannerMain scannerMain) {
		// Holds the activity so the click can start CustomScan from it.
		this.owner = scannerMain;
	}

	/** Starts CustomScan. **/
	@Override
	public final void onClick(View v) {
		// Started without a result; the custom scan does not report back here.
		this.owner.startActivity(new Intent(this.owner, CustomScan.class));
	}

	/** The owning ScannerMain activity. **/
	final ScannerMain owner;

}
