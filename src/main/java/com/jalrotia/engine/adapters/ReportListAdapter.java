/*
 * Binds a list of ReportEntry items to rows with a check box, a NEW marker and the report name.
 * Selection state lives in each entry's selected field. ReportCheckListener writes it from the
 * check box, ReportLongClickListener flips it for every entry, and getView reads it back when a
 * row is bound. Clicking a row opens that report through ReportClickListener.
 */
package com.jalrotia.engine.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalrotia.engine.Logger;
import com.jalrotia.engine.report.ReportEntry;
import com.jalrotia.engine.report.ReportManager;
import com.jalrotia.lite.R;

import java.util.ArrayList;

/**
 * ReportListAdapter lists reports with a check box and a NEW marker
 */
public final class ReportListAdapter extends BaseAdapter {
	public Context context;
	public PackageManager packageManager = null;
	/**
	 * Raw list; every element must be a ReportEntry, because getView and the listeners cast to
	 * that type.
	 */
	public ArrayList reports;
	private LayoutInflater inflater;
	
	private final CompoundButton.OnCheckedChangeListener checkListener = new ReportCheckListener(this);
	
    public ReportListAdapter(Context context, ArrayList reports) {
    	this.reports = reports;    	
    	this.context=context;
    	inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (packageManager == null) Logger.log("BLA", "ERROR: Unable to get package mgr");
    }
    
    public int getCount() {
        return reports.size();
    }

    public Object getItem(int position) {
    	Log.v("V", "Position:" + position + "of " + reports.size());
        return reports.get(position);
    }

    public long getItemId(int position) {
    	Log.v("V", "Position:" + position);
        return position;
    }

    public int getItemViewType(int position) {
        return 1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	Log.v("V", "getView " + position + " " + convertView);
    	final ReportEntry report = (ReportEntry)reports.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.report_item_row, null);
		}

		// A new long-click listener is attached on each bind; it changes the whole list, not just
		// this row.
		convertView.setOnLongClickListener(new ReportLongClickListener(this));
		
    	// Asked on every bind, so the NEW marker follows ReportManager's current answer for this
    	// path.
    	boolean newreport = ReportManager.isReportGenerated(context, report.path);
    	
    	CheckBox reportCheck = ((CheckBox)convertView.findViewById(R.id.cbReport));
    	// The listener is attached before setTag, so setChecked below, which runs after setTag,
    	// writes back to this row's own report.
    	reportCheck.setOnCheckedChangeListener(checkListener);
    	// Use the CheckBox's tag to set the line item's associated info.
    	reportCheck.setTag(report);
    	reportCheck.setChecked(report.selected);
    	
    	TextView tvNew = ((TextView)convertView.findViewById(R.id.tvReportStatus));

    	// Both branches set the text, so a recycled row never keeps an earlier row's NEW.
    	if(newreport) tvNew.setText("NEW");
    	else tvNew.setText("   ");
    	
    	((TextView)convertView.findViewById(R.id.tvReportName)).setText(report.name);

    	// Set click listeners for a specific row:	
    	convertView.setOnClickListener(new ReportClickListener(this, report));
    	
    	return convertView;
    }
}
