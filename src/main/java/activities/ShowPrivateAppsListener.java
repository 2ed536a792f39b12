package activities;

import android.widget.CompoundButton;

/**
 * Shows or hides app-private packages in the browse list.
 */
final class ShowPrivateAppsListener implements CompoundButton.OnCheckedChangeListener {

	/** Constructor, saves the browser instance. **/
	ShowPrivateAppsListener(BrowsePackages browsePackages) {
		this.owner = browsePackages;
	}

	/** Stores the choice and reloads the list. **/
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Set before the reload, which reads the flag to build the list.
		this.owner.showPrivateApps = isChecked;
		this.owner.loadPackages();
	}

	/** The owning BrowsePackages activity. **/
	final BrowsePackages owner;

}
