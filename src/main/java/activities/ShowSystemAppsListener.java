package activities;

import android.widget.CompoundButton;

/**
 * Shows or hides system packages in the browse list.
 */
final class ShowSystemAppsListener implements CompoundButton.OnCheckedChangeListener {

	/** Constructor, saves the browser instance. **/
	ShowSystemAppsListener(BrowsePackages browsePackages) {
		this.owner = browsePackages;
	}

	/** Stores the choice and reloads the list. **/
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Set before the reload, which reads the flag to build the list.
		this.owner.showSystemApps = isChecked;
		this.owner.loadPackages();
	}

	/** The owning BrowsePackages activity. **/
	final BrowsePackages owner;

}
