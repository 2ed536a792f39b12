/*
 * Turns a package-install broadcast into a SCAN_PACKAGE broadcast for the scanner's command
 * receiver, gated by the ScanOnInstall setting and, for updates, also by ScanUpdates.
 */
package com.jalrotia.engine.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalrotia.engine.Logger;
import com.jalrotia.engine.scanner.ScanRequest;
import com.jalrotia.engine.scanner.ScannerService;

import java.util.ArrayList;

public final class PackageAddedReceiver extends BroadcastReceiver {
	private final String tag = "JALROTIA";

	ArrayList queue = null;

	Context context = null;
	ScanRequest scanTarget = null;
	
	
	/* Queue the package for scanning */
	@Override
	public final void onReceive(Context context, Intent intent) {

		this.context = context;
        SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);

        if (prefs.getBoolean("ScanOnInstall", false)) {
        	Intent scannerIntent = null;
            // The data URI carries the package, so "package:com.example.app" becomes
            // "com.example.app"; the intent must have data, or this line throws.
            String packageName = intent.getData().toString();
            packageName = packageName.replace("package:", "");
            // EXTRA_REPLACING is true when an installed package is being updated; it defaults to
            // false, so a fresh install is always forwarded.
            boolean updatedPackage = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            scannerIntent = new Intent(ScannerService.ACTION_SCAN_PACKAGE);
            scannerIntent.putExtra("PACKAGE", packageName);
            scannerIntent.putExtra("INTERACTIVE", false);
            /* If the app was updated, only scan it when updates are to be scanned */
            if (!updatedPackage || prefs.getBoolean("ScanUpdates", false)) {
            	// OPTIONS carries scanFlags, so matchSignatures runs its digest lookups for this
            	// package.
            	scannerIntent.putExtra("OPTIONS", ScannerService.scanFlags);
            	Logger.log(tag, "Package: " + packageName);
            	context.sendBroadcast(scannerIntent);
            }
        }
    }
}
