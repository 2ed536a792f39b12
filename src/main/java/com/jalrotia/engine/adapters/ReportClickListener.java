/*
 * Opens DisplayReport for one ReportEntry, passing the report's path as the RPT extra.
 */
package com.jalrotia.engine.adapters;

import android.content.Intent;
import android.view.View;

import com.jalrotia.engine.activities.DisplayReport;
import com.jalrotia.engine.report.ReportEntry;

/**
 * Click listener sets up an Intent and launches a report display activity
 */
final class ReportClickListener implements View.OnClickListener {
	final ReportListAdapter owner;
	private final ReportEntry report;

	ReportClickListener(ReportListAdapter adapter, ReportEntry report) {
		super();
		this.owner = adapter;
		this.report = report;
	}

	@Override
	public void onClick(View arg0) {
		Intent i=new Intent(owner.context,DisplayReport.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// NEW_TASK allows starting the activity from a context that is not an Activity; CLEAR_TOP
		// brings forward a DisplayReport already in the task instead of stacking another.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("RPT", report.path);
		owner.context.startActivity(i);
	}
}
