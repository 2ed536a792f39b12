/*
 * Lists saved reports in a ReportListAdapter. Tapping a row opens DisplayReport with that entry's
 * path under the RPT extra. The delete and cancel buttons get listeners that hold this activity.
 * The adapter sits in a static field, so it outlives this instance.
 */
package com.jalrotia.engine.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.jalrotia.engine.adapters.ReportListAdapter;
import com.jalrotia.engine.report.ReportEntry;
import com.jalrotia.engine.report.ReportManager;
import com.jalrotia.lite.R;

import java.util.ArrayList;

public class ReportViewer extends ListActivity {

  public static ReportListAdapter reportAdapter = null;
	public ArrayList<ReportEntry> reports;
	Button deleteButton;
	Button cancelButton;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.reports);

    reports = ReportManager.listReports(getApplicationContext());
	  // Clears any current adapter before the new one is set.
	  setListAdapter(null);
	  reportAdapter = new ReportListAdapter(getApplicationContext(), reports);
	  setListAdapter(reportAdapter);
    
    deleteButton = (Button)findViewById(R.id.bDeleteReport);
    deleteButton.setOnClickListener(new RemoveSelectedListener(this));

    cancelButton = (Button)findViewById(R.id.bCancel);
    cancelButton.setOnClickListener(new CloseClickListener(this));
	}
      	
	protected void onListItemClick(ListView listView, View view, int position, long id) {
    super.onListItemClick(listView, view, position, id);
    // position indexes reports directly, so the adapter must show the same entries in the same
    // order.
    ReportEntry reportEntry = reports.get(position);
    Intent intent = new Intent(this, DisplayReport.class);
    // CLEAR_TOP reuses a DisplayReport already in the task and drops the activities above it.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("RPT", reportEntry.path);
    startActivity(intent);
	}

@Override
protected void onResume() {
	super.onResume();
}

@Override
protected void onStart() {
	super.onStart();
}
}
