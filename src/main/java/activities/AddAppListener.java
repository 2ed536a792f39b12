package activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jalrotia.engine.scanner.InstalledPackage;

import java.util.ArrayList;

/**
 * Returns the ticked packages of the browse list to the caller.
 */
final class AddAppListener implements View.OnClickListener {

	/** Constructor, saves the browser instance. **/
	AddAppListener(BrowsePackages browsePackages) {
		this.owner = browsePackages;
	}

	/** Sets RESULT_OK with the selected package names as "PACKAGES" and ends the activity. **/
	@Override
	public final void onClick(View v) {
		// Stays empty when nothing is ticked, and RESULT_OK is still returned, with an empty
		// "PACKAGES" list.
		ArrayList<String> list = new ArrayList<String>();
		for (final Object item : this.owner.packages) {
			// The rows are untyped, so any element that is not an InstalledPackage throws
			// ClassCastException here.
			final InstalledPackage info = (InstalledPackage)item;
			if (info.selected) {
				list.add(info.packageInfo.packageName);
			}
		}
		this.owner.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("PACKAGES", list));
		this.owner.finish();
	}

	/** The owning BrowsePackages activity. **/
	final BrowsePackages owner;

}
