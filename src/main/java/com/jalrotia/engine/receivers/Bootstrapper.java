/*
 * Starts the scanner engine at boot. When the LoadOnBoot setting is on, the receiver makes sure
 * the signature database file exists and then calls initialize. initialize fills the shared
 * AppContext fields, requests root if the Escalate setting is on, and starts the scanner service.
 */
package com.jalrotia.engine.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.jalrotia.engine.AppContext;
import com.jalrotia.engine.ScannerDbInstaller;
import com.jalrotia.engine.scanner.RootChecker;

import java.io.File;
import java.util.ArrayList;

public class Bootstrapper extends BroadcastReceiver {
	private final String tag = "JALROTIA";

	ArrayList queue = null;

	/**
	 * Must run before any icon is saved, since icon files are written to AppContext.iconDir; the
	 * service intent names this app's package, so only this app's service can match it.
	 */
	public static void initialize(Context context) {
		AppContext.packageManager=context.getPackageManager();
		AppContext.context=context.getApplicationContext();
		AppContext.iconDir=new File(context.getCacheDir(), "/icons/");
		if(!AppContext.iconDir.exists()) AppContext.iconDir.mkdir();
		
        SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);

        if (prefs.getBoolean("Escalate", false)) {
			RootChecker.requestRoot(context);
        }
        
        Intent i = new Intent();
        i.setAction("com.jalrotia.engine.scanner.ScannerService");
        i.setPackage(context.getPackageName());
        context.startService(i);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		if (prefs.getBoolean("LoadOnBoot", false)) {
			if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
				Log.d(tag, "In BOOT_COMPLETED handler");
				// getFileStreamPath("") resolves to the files directory, where the database is
				// copied before the service starts.
				File filesDir = context.getFileStreamPath("");
				File dbFile = new File(filesDir, "scanner.sdb");
				if (!dbFile.exists()) {
					ScannerDbInstaller.copyScannerDatabase(context);
				}
				initialize(context);
			}  
		}
	}
}
