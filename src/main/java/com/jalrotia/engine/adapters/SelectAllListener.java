package com.jalrotia.engine.adapters;

import android.view.View;
import android.widget.ListView;

import com.jalrotia.engine.scanner.InstalledPackage;

/**
 * Long click toggles the selection of all items at once
 */
final class SelectAllListener implements View.OnLongClickListener {
	/**
	 * A long click on any row sets every item to the opposite of the first item's state and then
	 * redraws the list.
	 */
	final AppListAdapter owner;
	SelectAllListener(AppListAdapter owner) { super(); this.owner = owner; }

	@Override
	public boolean onLongClick(View item) {
		boolean select;
		ListView list = (ListView)item.getParent();
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// New state is the opposite of the first item's selected status
		select = !((InstalledPackage)list.getItemAtPosition(0)).selected;
		// Set all items to that state
		for (int i=0;i<owner.apps.size();i++) ((InstalledPackage)owner.apps.get(i)).selected = select;
		owner.notifyDataSetChanged();		
		return true;
	}
}
