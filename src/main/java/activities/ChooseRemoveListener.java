package activities;

import android.view.View;

import com.jalrotia.engine.scanner.InstalledPackage;

import java.util.Iterator;

/**
 * Drops the ticked packages from the chooser's list.
 */
final class ChooseRemoveListener implements View.OnClickListener {

	/** Constructor, saves the chooser instance. **/
	ChooseRemoveListener(ChoosePackages choosePackages) {
		this.owner = choosePackages;
	}

	/** Removes every selected package, then refreshes the list. **/
	@Override
	public final void onClick(View v) {
		// Removing through the iterator keeps the loop valid; removing from the list itself would
		// throw ConcurrentModificationException.
		Iterator<InstalledPackage> iterator = this.owner.selectedInfos.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().selected) {
				iterator.remove();
			}
		}
		// The list view is redrawn only after this notification.
		this.owner.adapter.notifyDataSetChanged();
	}

	/** The owning ChoosePackages activity. **/
	final ChoosePackages owner;

}
