package com.jalrotia.engine.adapters;

import android.view.View;
import android.widget.ListView;

import com.jalrotia.engine.report.ReportEntry;

/**
 * Select/deselect all reports
 */
final class ReportLongClickListener implements View.OnLongClickListener {
	/**
	 * Sets every report to the opposite of the first report's selection state. This assumes the
	 * list is not empty.
	 */
	final ReportListAdapter owner;
	ReportLongClickListener(ReportListAdapter owner) { super(); this.owner = owner; }

	@Override
	public boolean onLongClick(View item) {
		boolean select;
		ListView list = (ListView)item.getParent();
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// New state is the opposite of the first report's selected status
		select = !((ReportEntry)list.getItemAtPosition(0)).selected;
		// Set all reports to that state
		for (int i=0;i<owner.reports.size();i++) ((ReportEntry)owner.reports.get(i)).selected = select;
		owner.notifyDataSetChanged();		
		return true;
	}
}
