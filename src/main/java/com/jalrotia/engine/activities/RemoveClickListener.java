/*
 * Opens the system uninstall screen for the package shown in a report row, after checking through
 * the PackageManager that the package is still installed. If the manager or the package cannot be
 * reached, a short "Unable to access package." toast is shown instead.
 */
package com.jalrotia.engine.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.jalrotia.engine.report.PackageResult;

final class RemoveClickListener implements View.OnClickListener {

	final ReportItemView owner;

	RemoveClickListener(ReportItemView rowView) {
		this.owner = rowView;
	}

	@Override
	public final void onClick(View v) {
		// the package result is stored in the button's tag
		PackageResult item = (PackageResult) v.getTag();
		PackageManager manager = this.owner.context.getApplicationContext()
				                                   .getPackageManager();
		
		if(manager == null) {
			Toast.makeText(this.owner.context, "Unable to access package.", 
					       Toast.LENGTH_SHORT).show();
		} else {
			try {
				// getPackageInfo throws NameNotFoundException when the package is no longer
				// installed, and the catch below shows the same toast for that case.
				PackageInfo pkg = manager.getPackageInfo(item.packageName, 0);
				if(pkg == null) {
					Toast.makeText(this.owner.context, "Unable to access package.", 
						       Toast.LENGTH_SHORT).show();
				} else {
				    Uri packageURI = Uri.parse("package:" + item.packageName);
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
					uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					((Activity)this.owner.context).startActivityForResult(uninstallIntent, 0);
					
					// The owning scan screen is closed right after the uninstall request is sent,
					// without waiting for its result.
					this.owner.scan.finish();
				}
			} catch(PackageManager.NameNotFoundException e) {
				Toast.makeText(this.owner.context, "Unable to access package.", 
					       Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}  
		}		
	}
}
