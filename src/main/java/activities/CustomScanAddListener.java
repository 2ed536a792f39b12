package activities;

import android.content.Intent;
import android.view.View;

/**
 * Opens ChoosePackages on the current custom scan list; the result replaces the list.
 */
final class CustomScanAddListener implements View.OnClickListener {

	/** Constructor, saves the custom scan instance. **/
	CustomScanAddListener(CustomScan customScan) {
		this.owner = customScan;
	}

	/** Starts ChoosePackages for a result, with "SV" and the current names as "PACKAGES". **/
	@Override
	public final void onClick(View v) {
		// Request code 0; CustomScan's onActivityResult must take the returned "PACKAGES" as its
		// new list.
		Intent intent = new Intent(this.owner, ChoosePackages.class);
		intent.putExtra("SV", true);
		// The current names go under "PACKAGES", the key the chooser and its listeners use.
		intent.putStringArrayListExtra("PACKAGES", this.owner.packageNames);
		this.owner.startActivityForResult(intent, 0);
	}

	/** The owning CustomScan activity. **/
	final CustomScan owner;

}
