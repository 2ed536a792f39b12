/*
 * Supplies one PackageView per PackageResult in a ReportFile's package list, and each view opens
 * the scan details when clicked. Before a row is built, checkInstalled asks the package manager
 * whether the package is still installed and stores the answer in the result's flagged field. The
 * flag is therefore refreshed every time a row is requested.
 */
package com.jalrotia.engine.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalrotia.engine.Logger;
import com.jalrotia.engine.report.PackageResult;
import com.jalrotia.engine.report.ReportFile;

public final class PackageListAdapter extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected ReportFile reports;
	int lastPosition = 0;
	public PackageManager packageManager = null;
	protected SharedPreferences prefs = null;

	/**
	 * PackageListAdapter populates package scan lists
	 * @param context
	 * @param report
	 */
	public PackageListAdapter(Context context, ReportFile report) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.reports = report;

		prefs =  context.getApplicationContext().getSharedPreferences("trusted_apps", Context.MODE_PRIVATE);

		packageManager = context.getPackageManager();
		if (packageManager == null) {
			Logger.log("BLA", "ERROR: Unable to get package mgr");
		}
	}

	/**
	 * Sets and returns pr.flagged. It is true only when getPackageInfo finds the package; with no
	 * package manager it returns false and leaves the flag unchanged.
	 */
	private boolean checkInstalled(PackageResult pr) {
		if (packageManager == null) return false;
		else {
			// Assume the package is installed first; either failure path below clears the flag.
			pr.flagged = true;
			PackageInfo pi = null;
			try {
				pi = packageManager.getPackageInfo(pr.packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				pr.flagged = false;
			}
			if (pi == null) pr.flagged = false;
			return pr.flagged;
		}
	}

	public int getCount() {
		return reports.packages.size();
	}

	public Object getItem(int position) {
		return reports.packages.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * reuseView is not used; every call builds a new PackageView after refreshing the flag, so the
	 * row matches the current install state.
	 */
	public View getView(final int position, View reuseView, ViewGroup parent) {
		PackageResult report = reports.packages.get(position);
		checkInstalled(report);
		// Remembers the position of the most recently built row.
		lastPosition = position;
		View convertView = new PackageView(this, context, report);
		convertView.setOnClickListener(new PackageClickListener(this, report));
		return convertView;
	}

}
