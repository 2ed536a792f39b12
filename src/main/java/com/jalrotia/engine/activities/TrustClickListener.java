/*
 * Handles the Ignore button of a report row by asking for confirmation in an AlertDialog before
 * anything is stored. The PackageResult read from the button's tag is handed to
 * TrustConfirmListener, which records trust only when Trust is pressed. Cancel goes to
 * CancelClickListener.
 */
package com.jalrotia.engine.activities;

import android.app.AlertDialog;
import android.view.View;

import com.jalrotia.engine.report.PackageResult;
import com.jalrotia.lite.R;

final class TrustClickListener implements View.OnClickListener {

	final ReportItemView owner;

	TrustClickListener(ReportItemView rowView) {
		this.owner = rowView;
	}

	@Override
	public final void onClick(View v) {
		// the package result is stored in the button's tag
		PackageResult item = (PackageResult) v.getTag();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this.owner.context);
		builder.setTitle("Are you sure?");
		builder.setMessage("Are you sure you want to trust this application. " +
						   "If you choose to trust this application jalrotia " +
						   "will exclude it from further scans.");
		builder.setIcon(R.drawable.app_icon);
		builder.setPositiveButton("Trust", new TrustConfirmListener(this.owner, item));
		builder.setNegativeButton("Cancel", new CancelClickListener(this));
		builder.show();
	}
}
