package activities;

import android.content.Intent;
import android.view.View;

import com.jalrotia.engine.scanner.InstalledPackage;

import java.util.ArrayList;

/**
 * Opens BrowsePackages, passing the chosen names so they are left out of the browse list.
 */
final class ChooseAddListener implements View.OnClickListener {

	/** Constructor, saves the chooser instance. **/
	ChooseAddListener(ChoosePackages choosePackages) {
		this.owner = choosePackages;
	}

	/** Starts BrowsePackages for a result, with the chosen package names as "PACKAGES". **/
	@Override
	public final void onClick(View v) {
		// Takes every entry of selectedInfos, ticked or not.
		ArrayList<String> names = new ArrayList<String>();
		for (final InstalledPackage info : this.owner.selectedInfos) {
			names.add(info.packageInfo.packageName);
		}
		Intent intent = new Intent(this.owner, BrowsePackages.class);
		intent.putStringArrayListExtra("PACKAGES", names);
		// Request code 0; ChoosePackages must read the returned "PACKAGES" in its
		// onActivityResult.
		this.owner.startActivityForResult(intent, 0);
	}

	/** The owning ChoosePackages activity. **/
	final ChoosePackages owner;

}
