/*
 * Shows the details of one package result. The PackageResult serialized under the PACKAGESCAN
 * extra goes into a ReportItemView, which is wrapped in a ScrollView that becomes the content
 * view.
 */
package com.jalrotia.engine.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.ScrollView;

import com.jalrotia.engine.Logger;
import com.jalrotia.engine.report.PackageResult;

public class PackageScan extends Activity {
	/**
	 * Public, so views built with this activity can reach the package manager.
	 */
	public PackageManager packageManager = null;
	protected SharedPreferences preferences = null;
	PackageResult packageResult = null;


	@Override
	protected void onCreate(Bundle bundle) {
	  super.onCreate(bundle);
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  packageManager = getPackageManager();
	  // Returning here leaves the screen without content.
	  if (packageManager == null) {
	    Logger.log("PSA", "ERROR: Unable to get package mgr");
	    return;
	  }
	  Intent intent = getIntent();
	  if (intent == null) return;
	  // A missing PACKAGESCAN extra is only logged; the read below still runs and can yield null.
	  if (!intent.hasExtra("PACKAGESCAN")) {
	    try {
	      throw new Exception();
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  }
	  packageResult = (PackageResult)intent.getExtras().getSerializable("PACKAGESCAN");
	  ReportItemView reportItemView = new ReportItemView(this, this, packageResult);
	  ScrollView scrollView = new ScrollView(this);
	  scrollView.addView(reportItemView);
	  setContentView(scrollView);
	}
}
