/*
 * Records a package as trusted once the user confirms, storing its hash under its package name in
 * the private "trusted_apps" preferences. It then closes the scan screen that hosts the row.
 */
package com.jalrotia.engine.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.jalrotia.engine.report.PackageResult;

public final class TrustConfirmListener implements DialogInterface.OnClickListener {

	final ReportItemView owner;
	PackageResult item;

	TrustConfirmListener(ReportItemView rowView, PackageResult item) {
		this.owner = rowView;
		this.item = item;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// lookup application using the package name
		SharedPreferences sharedPref = this.owner.context.getApplicationContext().getSharedPreferences("trusted_apps",
				Context.MODE_PRIVATE);
		// getString returns null when the package has no entry yet.
		String trustedAppHash = sharedPref.getString(item.packageName, null);

		// only set the value if it's not already in the preferences
		if (trustedAppHash == null || !item.hash.equalsIgnoreCase(trustedAppHash)) {
			// The write happens when there is no entry or the stored hash differs (ignoring case),
			// so the entry ends up holding the current hash. commit() writes synchronously before
			// the screen is finished.
			sharedPref.edit().putString(item.packageName, item.hash).commit();
		}
		
		this.owner.scan.finish();
	}
}
