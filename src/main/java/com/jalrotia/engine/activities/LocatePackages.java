/*
 * Starts a package scan and hands off to the progress screen or to a broadcast. onCreate reads the
 * INTERACTIVE, OPTIONS and optional PACKAGES extras and runs a ProgressTask through TaskManager.
 * It then starts one background thread that queues either every installed package or just the
 * named ones with ScannerService.queuePackage; the thread marks ScannerService state Ready when
 * done. When the task completes, onTaskComplete waits a second, then opens ScanProgressBar if
 * interactive or broadcasts ACTION_SCAN_READY otherwise. The threads and the activity share the
 * static ScannerService fields.
 */
package com.jalrotia.engine.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;

import com.async.task.manager.OnTaskCompleteListener;
import com.async.task.manager.ProgressTask;
import com.async.task.manager.TaskManager;
import com.jalrotia.engine.Logger;
import com.jalrotia.engine.scanner.ScanRequest;
import com.jalrotia.engine.scanner.ScanState;
import com.jalrotia.engine.scanner.ScannerService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocatePackages extends Activity implements OnTaskCompleteListener {
	private TaskManager taskRunner;
  private Thread scanThread;
  private Thread listScanThread;
  boolean interactive;
  int options;

  /**
   * Builds one ScanRequest per installed package from its name, APK source path and the options.
   * Returns without queuing when there is no package manager or the list is empty.
   */
  public static void scanInstalledPackages(Context context, int aOptions) {
  	PackageManager pm = context.getPackageManager();
  	if (pm==null) {
      Logger.log("SCANVIEW", "ERROR: Unable to get package mgr");
      return;
    }
    List<PackageInfo> packageInfo = pm.getInstalledPackages(0);
    if (packageInfo.isEmpty()) {
    	return;
    }
    Iterator<PackageInfo> i = packageInfo.iterator();
    while (i.hasNext()) {
	    PackageInfo pkg = i.next();
	    ScanRequest scanRequest = new ScanRequest(pkg.packageName, pkg.applicationInfo.sourceDir, aOptions);
	    // Only packages that queuePackage accepts go into ScannerService.history;
	    // scanNamedPackages adds nothing there.
	    if (ScannerService.queuePackage(context, pm, scanRequest, pkg)) {
	    	ScannerService.history.add(pkg);
	    }
    }    	
  }

  /**
   * A name that cannot be resolved is passed over, and the packages after it are still
   * queued. A null list or manager does nothing.
   */
  public static void scanNamedPackages(Context context, ArrayList pkgList, int aOptions) {
  	PackageManager pm = context.getPackageManager();
  	if (pkgList!=null&&pm!=null) {
      Iterator<String> i = pkgList.iterator();
    	while (i.hasNext()) {
    		String pkg = i.next();
        PackageInfo packageInfo = null;
        try {
	    		packageInfo = pm.getPackageInfo(pkg, 0);
	    		if (packageInfo == null) {
	    			continue;
	    		}
        } catch (PackageManager.NameNotFoundException nnfe) {
        	continue;
        }
        // sourceDir is the path of the package's installed APK, which the request carries for
        // scanning.
        ScanRequest scanRequest = new ScanRequest(pkg, packageInfo.applicationInfo.sourceDir, aOptions);
        ScannerService.queuePackage(context, pm, scanRequest, packageInfo);
      }      
  	}
  }
  
	@Override
	public final void onTaskComplete(ProgressTask result) {
    // A cancelled task leads to neither the progress screen nor the broadcast.
    if (!result.isCancelled()) {
    	try {
    		// get() rethrows anything the task failed with; it is printed and the hand-off still
    		// goes ahead.
    		result.get();
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	try {
    		Thread.sleep(1000);
    	} catch (InterruptedException ie) { ie.printStackTrace(); };
    	if (interactive) {
	    	Intent myIntent = new Intent(this, ScanProgressBar.class);
	    	// CLEAR_TOP removes activities above an existing ScanProgressBar, and NEW_TASK is set
	    	// along with it.
	    	myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	startActivity(myIntent);
    	} else {
    		Intent myIntent = new Intent(ScannerService.ACTION_SCAN_READY);
    		sendBroadcast(myIntent);
    	}
    }
  }
	
	public void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    scanThread = null;
    listScanThread = null;
    Intent intent = getIntent();
    if (intent==null) {
      try {
        throw new Exception("Invalid parameter");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Missing extras are only logged. When the extras bundle exists, the getters then return false
    // for INTERACTIVE and 0 for OPTIONS.
    if (!intent.hasExtra("INTERACTIVE") || !intent.hasExtra("OPTIONS")) {
      try {
        throw new Exception("Invalid parameter");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    interactive = intent.getExtras().getBoolean("INTERACTIVE");
    options = intent.getExtras().getInt("OPTIONS");
    ArrayList<String> pkgList = null;
    if (intent.hasExtra("PACKAGES")) {
      pkgList = intent.getExtras().getStringArrayList("PACKAGES");
    }
  	taskRunner = new TaskManager(this, this);
  	// Gets back the task held over a configuration change; on a first start there is nothing to
  	// restore.
  	taskRunner.restoreTask(getLastNonConfigurationInstance());
		taskRunner.runTask(new ProgressTask(getResources(), getApplicationContext()));
		// reset if leftover from a previous scan
		if (ScannerService.state==ScanState.Stopped) {
			// Runs before either scan thread starts, so the reset happens before a thread can set
			// Ready.
			ScannerService.resetState();
			Logger.log("SCANNER", "State cleared");
		}
		// Without a PACKAGES list every installed package is scanned.
		if (pkgList==null) {
			scanThread = new Thread(new PackageScanTask(this));
			scanThread.start();
		} else {
			listScanThread = new Thread(new NamedPackagesScanTask(this, pkgList));
			listScanThread.start();
		}
	}

	// Hands the running task over to the instance created after a configuration change
	public Object onRetainNonConfigurationInstance() {
		return taskRunner.retainTask();
	}
}
