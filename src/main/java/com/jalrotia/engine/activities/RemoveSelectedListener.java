package com.jalrotia.engine.activities;

import android.view.View;

import com.jalrotia.engine.report.ReportEntry;
import com.jalrotia.engine.report.ReportManager;

import java.util.ArrayList;

/**
 * Deletes the selected reports from storage and refreshes the shared report list.
 */
final class RemoveSelectedListener implements View.OnClickListener {
    
	/** Constructor, sets the instance of the ReportViewer. **/
	RemoveSelectedListener(ReportViewer viewer) {
        this.viewer = viewer;
	}
	
	/**
	 * Deletes any entry in the list that has a selected value.
	 * The viewer adapter is then notified that the list is dirty
	 * in order to clear the view list.
	 * @param v The view that was clicked.
	 */
	@Override
	public final void onClick(View v) {
		// Matches are collected first and removed after the loop, because removing while iterating
		// with for-each would throw ConcurrentModificationException.
		ArrayList<ReportEntry> reportToDelete = new ArrayList<ReportEntry>();
		
		for (final ReportEntry report : this.viewer.reports) {
			if(report.selected) {
				ReportManager.deleteReport(report.path);
				reportToDelete.add(report);
			}
		}
		
		this.viewer.reports.removeAll(reportToDelete);
		// The adapter is refilled from storage rather than from the in-memory list, so files that
		// failed to delete would show up again; the viewer takes the same list, so the entries
		// its rows tick are the ones the next delete reads.
		ReportViewer.reportAdapter.reports = this.viewer.reports = ReportManager.listReports(this.viewer.getApplicationContext());
		ReportViewer.reportAdapter.notifyDataSetInvalidated();
	}
	
	/** Owning ReportViewer. **/
	final ReportViewer viewer;

}
