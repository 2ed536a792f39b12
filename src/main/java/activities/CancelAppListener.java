package activities;

import android.app.Activity;
import android.view.View;

/**
 * Closes the browse list without returning any package.
 */
final class CancelAppListener implements View.OnClickListener {

	/** Constructor, saves the browser instance. **/
	CancelAppListener(BrowsePackages browsePackages) {
		this.owner = browsePackages;
	}

	/** Sets RESULT_CANCELED with no data and ends the activity. **/
	@Override
	public final void onClick(View v) {
		// No data Intent is set, so the caller's onActivityResult receives null data.
		this.owner.setResult(Activity.RESULT_CANCELED);
		this.owner.finish();
	}

	/** The owning BrowsePackages activity. **/
	final BrowsePackages owner;

}
