/*
 * Writes a check box's new state into the selected field of the ReportEntry kept in its tag, so
 * selections live in the data and survive view recycling.
 */
package com.jalrotia.engine.adapters;

import android.widget.CompoundButton;

import com.jalrotia.engine.report.ReportEntry;

/**
 * Keep report list check status
 */
final class ReportCheckListener implements CompoundButton.OnCheckedChangeListener {
	final ReportListAdapter owner;
	ReportCheckListener(ReportListAdapter owner) { super(); this.owner = owner; }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		ReportEntry report = (ReportEntry)buttonView.getTag();
		report.selected = isChecked;
	}
};
