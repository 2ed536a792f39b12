/*
 * Copies a check box's new state into the selected flag of the InstalledPackage stored in its tag.
 * The owner reference is kept but not read here.
 */
package com.jalrotia.engine.adapters;

import android.widget.CompoundButton;

import com.jalrotia.engine.scanner.InstalledPackage;

/**
 * check box change event listener class
 */
final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final AppListAdapter owner;
	CheckedChangeListener(AppListAdapter owner) { super(); this.owner = owner; }
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A check box whose tag is not set throws on the next line.
		final InstalledPackage info = (InstalledPackage)buttonView.getTag();
		if(isChecked) info.selected = true;
		else info.selected = false;
		
	}
}
