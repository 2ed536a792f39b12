/*
 * Screen for setting up a scan of chosen packages, with four buttons whose listeners are
 * constructed with this activity. A returned "PACKAGES" name list replaces packageNames, updates
 * the selected-count text and is resolved into packageInfos. loadPackageInfos looks up each name
 * through PackageManager, drops names it cannot find and sorts the rest with the comparator. The
 * count text is the only view this class updates.
 */
package activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalrotia.engine.scanner.InstalledPackage;
import com.jalrotia.lite.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import com.jalrotia.engine.Logger;

public class CustomScan extends Activity
{
	/**
	 * Names to scan. The list starts empty, so the load in onCreate yields no entries.
	 */
	public ArrayList<String> packageNames = new ArrayList<String>();
	/**
	 * Resolved entries for packageNames, rebuilt from scratch on each result.
	 */
	public ArrayList<InstalledPackage> packageInfos = new ArrayList<InstalledPackage>();
	private View.OnClickListener addListener = new CustomScanAddListener(this),
	    removeListener = new CustomScanRemoveListener(this),
	    startListener = new StartScanListener(this),
	    cancelListener = new CancelScanListener(this);
	Comparator comparator = new CustomScanComparator(this);
	TextView countText = null;
	
    /* ***************************************************************
     * Main Life cycle
     * ***************************************************************/
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.custom_scan);
        
        Button addPackages = (Button)findViewById(R.id.bAddPackages);
        addPackages.setOnClickListener(this.addListener);
        
        Button removePackages = (Button)findViewById(R.id.bRemovePackages);
        removePackages.setOnClickListener(this.removeListener);
        
        Button startScan = (Button)findViewById(R.id.bStartScan);
        startScan.setOnClickListener(this.startListener);
        
        Button cancelScan = (Button)findViewById(R.id.bCancelScan);
        cancelScan.setOnClickListener(this.cancelListener);
        
        // Written only in onActivityResult; until then it shows the text from the layout.
        this.countText = (TextView)findViewById(R.id.tvCustomScanPkgCntCmt);
        
        this.packageInfos.clear();
        loadPackageInfos();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /* ***************************************************************
     * Result handlers
     * ***************************************************************/
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (data != null)
        {
            // packageInfos must be cleared first because loadPackageInfos only appends.
            this.packageInfos.clear();
            this.packageNames.clear();
            this.packageNames = data.getStringArrayListExtra("PACKAGES");
            // The suffix depends on the count: 1 gives "1 app selected", 3 gives "3 apps selected"
            // and 0 gives "0 apps selected".
            this.countText.setText(String.format("%d app%s selected", this.packageNames.size(), this.packageNames.size() == 1 ? "" : "s"));
            loadPackageInfos();
        }
    }

    /* ***************************************************************
     * Support functions
     * ***************************************************************/
    
	private void loadPackageInfos()
	{
	    // Appends one entry for each name in packageNames that PackageManager can resolve, then
	    // sorts the whole list. Unknown names are skipped after their stack trace is printed.
	    PackageManager pkgMgr = this.getPackageManager();
        if (pkgMgr == null)
        {
            Logger.log("SCANVIEW", "ERROR: Unable to get package mgr");
            return;
        }

        PackageInfo pkgInfo = null;

        Iterator<String> iterator = this.packageNames.iterator();
        String name;
        while (iterator.hasNext())
        {
            // Reset each time so that a failed lookup does not add the previous package again.
            pkgInfo = null;
            name = iterator.next();
            try
            {
                pkgInfo = pkgMgr.getPackageInfo(name, 0);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
            if (pkgInfo != null)
            {
                InstalledPackage info = new InstalledPackage(pkgInfo);
                this.packageInfos.add(info);
            }
        }

        java.util.Collections.sort(this.packageInfos, this.comparator);
	}
}
