package activities;

import android.content.Intent;
import android.view.View;

/**
 * Opens RemovePackages on the current custom scan list; the result replaces the list.
 */
final class CustomScanRemoveListener implements View.OnClickListener {

	/** Constructor, saves the custom scan instance. **/
	CustomScanRemoveListener(CustomScan customScan) {
		this.owner = customScan;
	}

	/** Starts RemovePackages for a result, with "SV" and the current names as "PACKAGES". **/
	@Override
	public final void onClick(View v) {
		// Request code 0; CustomScan's onActivityResult must take the returned "PACKAGES" as its
		// new list.
		Intent intent = new Intent(this.owner, RemovePackages.class);
		intent.putExtra("SV", true);
		// The current names go under "PACKAGES", the key RemovePackages reads.
		intent.putStringArrayListExtra("PACKAGES", this.owner.packageNames);
		this.owner.startActivityForResult(intent, 0);
	}

	/** The owning CustomScan activity. **/
	final CustomScan owner;

}
