/*
 * Loads one saved scan report from the path in the RPT extra and shows it. It shows either a "No
 * threats detected!" message or a list of per-package results, sorted by severity with the highest
 * ordinal first. onCreate loads, counts findings and builds the PackageListAdapter. onResume
 * reloads only when no report is held yet, then re-sorts and refreshes the adapter. Once rows are
 * removed from the list, onChildViewRemoved shows a resolved message when the report's package
 * list has become empty. A missing report or package list opens a "Report Unavailable" dialog,
 * shown at most once at a time.
 */
package com.jalrotia.engine.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jalrotia.engine.adapters.PackageListAdapter;
import com.jalrotia.engine.report.NotificationHelper;
import com.jalrotia.engine.report.PackageResult;
import com.jalrotia.engine.report.ReportFile;
import com.jalrotia.engine.report.ReportManager;
import com.jalrotia.lite.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class DisplayReport extends ListActivity  implements ViewGroup.OnHierarchyChangeListener {
	/**
	 * severityComparator is unused; threatCountComparator and reverseSeverityComparator are
	 * used.
	 */
	Comparator<PackageResult> severityComparator = new SeverityComparator(this);
	/**
	 * Looked up only when the report has a package list; onChildViewRemoved writes to it.
	 */
	TextView resultsCommentView = null;
	Comparator<PackageResult> threatCountComparator = new ThreatCountComparator(this);
	/**
	 * Stays null when the report has no findings, so onResume then skips the refresh.
	 */
	PackageListAdapter threatAdapter = null;
	String reportPath = null;
	ReportFile report = null;
	Comparator<PackageResult> reverseSeverityComparator = new ReverseSeverityComparator(this);
	/**
	 * Kept so showUnavailableDialog can tell whether its dialog is still on screen.
	 */
	AlertDialog unavailableDialog = null;

  public DisplayReport() {
  }

  /**
   * Builds the dialog with Ok and Cancel buttons whose listeners hold this activity. Pressing
   * either button closes the dialog.
   */
  private void showUnavailableDialog(String errorMsg) {
  	// onResume follows onCreate, so a dialog that is still showing is not shown twice
  	if (unavailableDialog != null && unavailableDialog.isShowing()) {
  		return;
  	}
  	AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle("Report Unavailable");
    adb.setMessage(errorMsg);
    adb.setIcon(R.drawable.app_icon);
    adb.setPositiveButton("Ok", new ReportErrorOkListener(this));
    adb.setNegativeButton("Cancel", new ReportErrorCancelListener(this));
		unavailableDialog = adb.show();
  }
      	
	public void onChildViewAdded(View parent, View child) {
	}

	/**
	 * The list view calls this when a row view is removed. The listener is registered only after a
	 * report with findings was loaded, so report and resultsCommentView are set by then.
	 */
	public void onChildViewRemoved(View parent, View child) {
		if (report.packages.size()==0) {
			resultsCommentView.setVisibility(View.VISIBLE);
			resultsCommentView.setText("All threats have been resolved");
			NotificationHelper.notify(this, "Protection Enabled", "Currently protecting", NotificationHelper.mainType, null, false, R.drawable.status_bar);
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.display_report);
    Intent i = getIntent();
    // Without an intent the stack trace is only printed and reportPath stays null; loading still
    // goes ahead with that path.
    if (i != null) {
      if (i.hasExtra("RPT")) {
        reportPath = i.getStringExtra("RPT");
      }
    } else {
      try {
        throw new Exception("Report path not supplied!");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
		// ShowTrayIcon is read from the private "config" preferences and defaults to false, so the
		// notification is posted only when it was turned on.
		SharedPreferences sp = getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
		if (sp.getBoolean("ShowTrayIcon", false)) {
			NotificationHelper.notify(this, "Protection Enabled", "Currently protecting", NotificationHelper.mainType, null, false, R.drawable.status_bar);
		}
	  report = ReportManager.loadReport(getApplicationContext(), reportPath);
	  if (report==null) {
	  	showUnavailableDialog("The report trying to be accessed does not exist.");
	  	return;
	  } 
	  if (report.packages!=null) {
	  	// Sorts by ascending finding count first. Collections.sort is stable, so the severity sort
	  	// further down keeps this order among packages of equal severity.
	  	Collections.sort(report.packages, threatCountComparator);
	  	TextView textView = (TextView)findViewById(R.id.tvAppsScanned);
	  	textView.setText(Integer.toString(this.report.packagesScanned));
	  	resultsCommentView = (TextView)findViewById(R.id.tvScanResultsComment);
		  // Adds up findings over all packages; packages holding 2, 0 and 1 findings give 3.
		  int numFindings = 0;
		  Iterator<PackageResult> iterator = report.packages.iterator();
		  while (iterator.hasNext()) {
		  	PackageResult packageResult = iterator.next();
		  	numFindings += packageResult.findings.size();
		  }
	  	// With no findings there is no adapter and no hierarchy listener, so threatAdapter stays
	  	// null.
	  	if (numFindings == 0) {
	  		resultsCommentView = (TextView)findViewById(R.id.tvScanResultsComment);
	      resultsCommentView.setVisibility(View.VISIBLE);
	      resultsCommentView.setText("No threats detected!");
	      setListAdapter(null);
	  		return;
	  	}
			TextView threatsDetected = (TextView)findViewById(R.id.tvThreatsDetected);
			// Recounts the same list and gets the same total as the first loop.
			numFindings = 0;
		  iterator = report.packages.iterator();
		  while (iterator.hasNext()) {
		  	PackageResult packageResult = iterator.next();
		  	numFindings += packageResult.findings.size();
		  }
		  threatsDetected.setText(Integer.toString(numFindings));
	  	setListAdapter(null);
	  	Collections.sort(report.packages, reverseSeverityComparator);
  	  threatAdapter = new PackageListAdapter(this, report);
  	  setListAdapter(threatAdapter);
  	  // Lets row removals reach onChildViewRemoved.
  	  getListView().setOnHierarchyChangeListener(this);
	  } else {
	  	showUnavailableDialog("The report trying to be accessed does not exist.");
	  	return;
	  }
	}

	@Override
	protected void onDestroy() {
    // Sends result code 1 to whichever activity started this one for a result.
    Intent resultIntent = new Intent();
    setResult(1, resultIntent);
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Back finishes the activity and still passes the key to the default handling, whose return
    // value is kept.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    { 
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }

	@Override
	protected void onResume() {
		super.onResume();
    Intent i = getIntent();
    if (i != null) {
      if (i.hasExtra("RPT")) {
        reportPath = i.getStringExtra("RPT");
      }
    } else {
      try {
        throw new Exception();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
	  // Loads only when onCreate produced no report, so a report from onCreate is reused.
	  if (report==null) {
	    report = ReportManager.loadReport(getApplicationContext(), reportPath);
	  }
	  if (report==null) {
	  	showUnavailableDialog("The report trying to be accessed does not exist.");
	  	return;
	  } 
	  // If onCreate already showed the dialog, showUnavailableDialog sees it showing and does not
	  // open a second one.
	  if (report.packages==null) {
	  	showUnavailableDialog("The report trying to be accessed does not exist.");
	  	return;
	  } 
	  // onResume runs after onCreate too, so this keeps the severity order set there before the
	  // adapter refreshes.
	  Collections.sort(report.packages, reverseSeverityComparator);
	  if (this.threatAdapter!=null) {
	  	this.threatAdapter.notifyDataSetChanged();
	  }
	}
	

	@Override
	protected void onStart() {
		super.onStart();
	}
}
