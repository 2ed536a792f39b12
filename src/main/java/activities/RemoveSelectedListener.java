package activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.jalrotia.engine.scanner.InstalledPackage;

import java.util.Iterator;

/**
 * Drops the ticked packages from RemovePackages' list and from the "trusted_apps" preferences.
 */
final class RemoveSelectedListener implements View.OnClickListener {

	/** Constructor, saves the RemovePackages instance. **/
	RemoveSelectedListener(RemovePackages removePackages) {
		this.owner = removePackages;
	}

	/** Removes every selected package from the list and from "trusted_apps", then refreshes the list. **/
	@Override
	public final void onClick(View v) {
		// One editor collects every removal, so a single commit writes them all together.
		SharedPreferences.Editor editor = this.owner.getSharedPreferences("trusted_apps", Context.MODE_PRIVATE).edit();
		Iterator<InstalledPackage> iterator = this.owner.selectedInfos.iterator();
		while (iterator.hasNext()) {
			InstalledPackage info = iterator.next();
			if (info.selected) {
				// Removing through the iterator keeps the loop valid while the list shrinks.
				iterator.remove();
				// Removing a name not stored in "trusted_apps" changes nothing.
				editor.remove(info.packageInfo.packageName);
			}
		}
		// Still runs when nothing was ticked, then writing no change.
		editor.commit();
		this.owner.adapter.notifyDataSetChanged();
	}

	/** The owning RemovePackages activity. **/
	final RemovePackages owner;

}
