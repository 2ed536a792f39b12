package activities;

import android.content.Intent;
import android.view.View;

import com.jalrotia.engine.scanner.ScannerService;

/**
 * Asks the scanner service for a full scan; its ScanReceiver opens the scan screens.
 */
final class FullScanListener implements View.OnClickListener {

	/** Constructor, saves the scanner screen instance. **/
	FullScanListener(ScannerMain scannerMain) {
		this.owner = scannerMain;
	}

	/** Broadcasts ACTION_SCAN_ALL_PACKAGES. **/
	@Override
	public final void onClick(View v) {
		// An implicit broadcast; the button gives no feedback of its own.
		this.owner.sendBroadcast(new Intent(ScannerService.ACTION_SCAN_ALL_PACKAGES));
	}

	/** The owning ScannerMain activity. **/
	final ScannerMain owner;

}
