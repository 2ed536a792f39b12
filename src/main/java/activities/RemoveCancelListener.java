package activities;

import android.view.View;

/**
 * Closes RemovePackages; its finish() returns the packages left on the list.
 */
final class RemoveCancelListener implements View.OnClickListener {

	/** Constructor, saves the RemovePackages instance. **/
	RemoveCancelListener(RemovePackages removePackages) {
		this.owner = removePackages;
	}

	/** Ends the activity. **/
	@Override
	public final void onClick(View v) {
		// No result is set here; RemovePackages' own finish() supplies it.
		this.owner.finish();
	}

	/** The owning RemovePackages activity. **/
	final RemovePackages owner;

}
