package activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the store page of the premium package; it buys and unlocks nothing itself.
 */
final class GoPremiumListener implements View.OnClickListener {

	/** Constructor, saves the main activity instance. **/
	GoPremiumListener(Main main) {
		this.owner = main;
	}

	/** Views the store page of com.jalrotia.premium, the package ScannerService.queuePackage names. **/
	@Override
	public final void onClick(View v) {
		// The market: URI is opened by the store app, which shows the premium package's page.
		this.owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.jalrotia.premium")));
	}

	/** The owning Main activity. **/
	final Main owner;

}
