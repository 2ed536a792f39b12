package activities;

import android.content.Intent;
import android.view.View;

import com.jalrotia.engine.scanner.ScannerService;

/**
 * Asks the scanner service to scan the packages on the custom scan list.
 */
final class StartScanListener implements View.OnClickListener {

	/** Constructor, saves the custom scan instance. **/
	StartScanListener(CustomScan customScan) {
		this.owner = customScan;
	}

	/** Broadcasts ACTION_SCAN_PACKAGES with the list as "PACKAGES", as ScanReceiver reads it. **/
	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(ScannerService.ACTION_SCAN_PACKAGES);
		// An empty list is still broadcast as it is.
		intent.putStringArrayListExtra("PACKAGES", this.owner.packageNames);
		this.owner.sendBroadcast(intent);
	}

	/** The owning CustomScan activity. **/
	final CustomScan owner;

}
