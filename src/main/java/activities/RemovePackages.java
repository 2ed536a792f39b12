/*
 * Shows a list of packages held in selectedInfos and returns their names as the "PACKAGES" result
 * when finished. On resume, a launching intent with both "SV" and "PACKAGES" extras replaces the
 * list with the names it carries that can be resolved, and "SV" is removed so this happens once
 * per intent. A child activity's "PACKAGES" result is instead merged in through
 * loadSelectedPackages, skipping names already present. Both paths sort with the comparator and
 * notify the adapter, and finish() reports the remaining names with RESULT_OK.
 */
package activities;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.jalrotia.engine.adapters.AppListAdapter;
import com.jalrotia.engine.scanner.InstalledPackage;
import com.jalrotia.lite.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import com.jalrotia.engine.Logger;

public class RemovePackages extends ListActivity
{
	/**
	 * Pending names from a child result; null when none is waiting.
	 */
	public ArrayList<String> packageNames = null;
	/**
	 * Names from the launching intent; set to null after onResume resolves them.
	 */
	public ArrayList<String> removedNames = null;
	/**
	 * Adapter-backed list. This class only clears, adds to and sorts it, so the adapter set in
	 * onCreate stays attached to the same object.
	 */
	public volatile ArrayList<InstalledPackage> selectedInfos = new ArrayList<InstalledPackage>();
	private View.OnClickListener removeListener = new RemoveSelectedListener(this),
	    cancelListener = new RemoveCancelListener(this);
	Comparator comparator = new RemovePackagesComparator(this);
	AppListAdapter adapter = null;
	
	/* ***************************************************************
	 * Main Life cycle
	 * ***************************************************************/
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.remove_packages);
        // ListActivity shows this empty view while selectedInfos has no items.
        this.getListView().setEmptyView(findViewById(android.R.id.empty));
        
        Button removePackages = (Button)findViewById(R.id.bRemovePackages);
        removePackages.setOnClickListener(this.removeListener);
        
        Button cancel = (Button)findViewById(R.id.bCancel);
        cancel.setOnClickListener(this.cancelListener);
        
        this.selectedInfos.clear();
        // packageNames is null on a fresh instance, so this load adds nothing and the list starts
        // empty.
        loadSelectedPackages();

            this.adapter = null;
            this.setListAdapter(null);
            // The adapter wraps selectedInfos directly; later changes show up after
            // notifyDataSetChanged.
            this.adapter = new AppListAdapter(this, this.selectedInfos);
            this.setListAdapter(this.adapter);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Intent intent = getIntent();
        if (intent != null)
        {
            // Both "SV" and "PACKAGES" must be present. Removing "SV" from the activity's own
            // intent stops later resumes from replacing the list again.
            if (intent.hasExtra("SV"))
            {
                if (intent.hasExtra("PACKAGES"))
                {
                    intent.removeExtra("SV");
                    Bundle b = intent.getExtras();
                    this.removedNames = b.getStringArrayList("PACKAGES");
                    if (this.removedNames != null)
                    {
                        // The intent's names replace the current list instead of being merged into
                        // it.
                        this.selectedInfos.clear();
                        
                        PackageManager pkgMgr = this.getPackageManager();
                        if (pkgMgr == null)
                        {
                            Logger.log("SCANVIEW", "ERROR: Unable to get package mgr");
                            return;
                        }
                        
                        PackageInfo pkgInfo = null;
                        
                        Iterator<String> iterator = this.removedNames.iterator();
                        String name;
                        while (iterator.hasNext())
                        {
                            // Reset on each pass so that a failed lookup cannot reuse the previous
                            // result.
                            pkgInfo = null;
                            name = iterator.next();
                            try
                            {
                                // An unknown name throws NameNotFoundException. The trace is
                                // printed and pkgInfo stays null, so that name is skipped.
                                pkgInfo = pkgMgr.getPackageInfo(name, 0);
                            }
                            catch (PackageManager.NameNotFoundException e)
                            {
                                e.printStackTrace();
                            }
                            if (pkgInfo != null)
                            {
                                InstalledPackage info = new InstalledPackage(pkgInfo);
                                this.selectedInfos.add(info);
                            }
                        }

                        // Clearing and setting to null marks the intent's names as consumed.
                        this.removedNames.clear();
                        this.removedNames = null;
                        java.util.Collections.sort(this.selectedInfos, this.comparator);
                        if (this.adapter != null)
                        {
                            this.adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /* ***************************************************************
     * Result Handlers
     * ***************************************************************/
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A null data intent changes nothing; request and result codes are ignored.
        if (data != null)
        {
            // This may be null if the extra is missing, in which case loadSelectedPackages returns
            // without changes.
            this.packageNames = data.getStringArrayListExtra("PACKAGES");
            loadSelectedPackages();
        }
    }

    /* ***************************************************************
     * Support functions
     * ***************************************************************/
    
	private void loadSelectedPackages()
	{
	    // Merges packageNames into selectedInfos. Each resolvable name is checked against the
	    // listed package names by a linear scan and added only when absent. Example: list {x, y}
	    // plus incoming {y, z} gives {x, y, z} after sorting.
	    if (this.packageNames != null)
        {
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
                    Iterator<InstalledPackage> infoIterator = this.selectedInfos.iterator();
                    boolean found = false;
                    while (infoIterator.hasNext())
                    {
                        InstalledPackage current = infoIterator.next();
                        // The comparison is exact and case-sensitive, so names that differ only in
                        // case are treated as distinct.
                        if (current.packageInfo.packageName.equals(name))
                        {
                            found = true;
                            break;
                        }
                    }

                    if (!found)
                    {
                        this.selectedInfos.add(info);
                    }
                }
            }
            // Setting this to null consumes the pending names, so repeated calls add nothing until
            // a new result arrives.
            this.packageNames = null;
            java.util.Collections.sort(this.selectedInfos, this.comparator);
            if (this.adapter != null)
            {
                this.adapter.notifyDataSetChanged();
            }
        }
	}
	
	@Override
	public void finish()
	{
	    // The returned names follow the list's current sorted order.
	    ArrayList<String> list = new ArrayList<String>();
	    Iterator<InstalledPackage> it = this.selectedInfos.iterator();
	    while (it.hasNext())
	    {
	        InstalledPackage pkg = it.next();
	        list.add(pkg.packageInfo.packageName);
	    }
	    Intent result = new Intent();
	    result.putStringArrayListExtra("PACKAGES", list);
	    // RESULT_OK is set even when the list is empty, giving the caller an empty list instead of
	    // no data.
	    this.setResult(Activity.RESULT_OK, result);
	    super.finish();
	}
}
