/*
 * Lists installed packages for multiple selection, leaving out this app's own package, any name
 * with an entry in a preferences file keyed by package name, and any name in the launching
 * intent's "PACKAGES" extra. Packages under /system or /data/app-private are also hidden unless
 * root is detected and the matching showSystemApps or showPrivateApps flag is set. The adapter
 * wraps this.packages, so loadPackages refills that same list in place, sorts it and notifies the
 * adapter instead of replacing it. Both onCreate and onStart call loadPackages.
 */
package activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jalrotia.engine.adapters.AppListAdapter;
import com.jalrotia.engine.scanner.InstalledPackage;
import com.jalrotia.engine.scanner.RootChecker;
import com.jalrotia.lite.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import com.jalrotia.engine.Logger;

public class BrowsePackages extends ListActivity
{
	/**
	 * Backing list passed to the adapter in onCreate; it is only cleared, added to and sorted, so
	 * the adapter always shows this same object.
	 */
	ArrayList packages = new ArrayList();
	Comparator comparator = new BrowsePackagesComparator(this);
	/**
	 * Package names to exclude from the listing; null means nothing is excluded. It is read from
	 * the intent in onCreate and again in onResume.
	 */
	ArrayList filterPackages = null;
	private AppListAdapter adapter = null;
	private Button addButton = null, cancelButton = null;
	private ListView listView = null;
	/**
	 * Both start false, so system and app-private packages stay hidden until a flag is set, and a
	 * set flag only counts while RootChecker.isRooted() is also true.
	 */
	boolean showSystemApps = false, showPrivateApps = false;
	
	/* ***************************************************************
	 * Main Life cycle
	 * ***************************************************************/
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which follows on the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.browse_list);

        Intent i = getIntent();
        if (i != null)
        {
            if (i.hasExtra("PACKAGES"))
            {
                Bundle b = i.getExtras();
                filterPackages = b.getStringArrayList("PACKAGES");
            }
        }

        listView = this.getListView();
        // Multiple choice lets the user check several apps before pressing the add button.
        this.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        CheckBox cbShowSystemApps = (CheckBox)findViewById(R.id.cbShowSystemApps);
        cbShowSystemApps.setOnCheckedChangeListener(new ShowSystemAppsListener(this));
        
        CheckBox cbShowPrivateApps = (CheckBox)findViewById(R.id.cbShowPrivateApp);
        cbShowPrivateApps.setOnCheckedChangeListener(new ShowPrivateAppsListener(this));
        
        // The two checkboxes are only made visible here when root is detected; otherwise they keep
        // the visibility the layout gives them.
        if (RootChecker.isRooted())
        {
        	cbShowSystemApps.setVisibility(View.VISIBLE);
        	cbShowPrivateApps.setVisibility(View.VISIBLE);
        }
        
        addButton = (Button) findViewById(R.id.bAddApp);
        addButton.setOnClickListener(new AddAppListener(this));
        
        cancelButton = (Button) findViewById(R.id.bCancelApp);
        cancelButton.setOnClickListener(new CancelAppListener(this));
        
        this.adapter = null;
        this.setListAdapter(null);
        // The adapter holds this.packages itself, so later loads appear after notifyDataSetChanged
        // without building a new adapter.
        this.adapter = new AppListAdapter(this, this.packages);
        this.setListAdapter(this.adapter);
        
        // onStart runs right after onCreate and loads again; because each load begins by clearing
        // the list, the repeat does not duplicate entries.
        loadPackages();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        loadPackages();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Only the exclusion names are refreshed here; the list is not reloaded, so a changed
        // extra takes effect at the next loadPackages call.
        Intent i = getIntent();
        if (i != null)
        {
            if (i.hasExtra("PACKAGES"))
            {
                Bundle b = i.getExtras();
                filterPackages = b.getStringArrayList("PACKAGES");
            }
        }
    }

    /* ***************************************************************
     * Support functions
     * ***************************************************************/
	
	final void loadPackages()
	{
	    this.packages.clear();
	    
        PackageManager pkgMgr = this.getPackageManager();
        if (pkgMgr == null)
        {
            Logger.log("SCANVIEW", "ERROR: Unable to get package mgr");
            return;
        }
        
        // This local list shadows the field: from here, packages means every installed package and
        // this.packages means the displayed ones.
        List<PackageInfo> packages = pkgMgr.getInstalledPackages(0);
        // With no installed packages, the loop, the sort and the adapter notification are all
        // skipped.
        if (!packages.isEmpty())
        {
        	Iterator<PackageInfo> iterator = packages.iterator();
            SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("trusted_apps", Context.MODE_PRIVATE);
            while (iterator.hasNext())
            {
                PackageInfo info = iterator.next();
                // Only the presence of a stored string under the package name matters; its value
                // is not examined.
                if ((prefs.getString(info.packageName, null) != null)) { continue; }
                
                // The checks run in order: preference entry, /system, /data/app-private, own
                // package name, exclusion list. A package is kept only if none of them rejects it.
                // Example: on a rooted device with showSystemApps false, a package whose sourceDir
                // starts with /system is dropped here.
                if (info.applicationInfo.sourceDir.startsWith("/system"))
                {
                	if (!RootChecker.isRooted() || !this.showSystemApps)
                	{
                		continue;
                	}
                }
                
                if (info.applicationInfo.sourceDir.startsWith("/data/app-private"))
                {
                	if (!RootChecker.isRooted() || !this.showPrivateApps)
                	{
                		continue;
                	}
                }
                
                // The case-insensitive match keeps this app out of its own list.
                if (info.packageName.equalsIgnoreCase("com.jalrotia.lite")) { continue; }
                
                InstalledPackage pkg = new InstalledPackage(info);
                // With an exclusion list, names in it are left out; with null, every package that
                // passed the checks above is added.
                if (this.filterPackages != null)
                {
                    if (!this.filterPackages.contains(info.packageName))
                    {
                        this.packages.add(pkg);
                    }
                }
                else
                {
                    this.packages.add(pkg);
                }
            }

            // Sorting happens after the full refill, so the adapter is notified once with a
            // complete, ordered list.
            java.util.Collections.sort(this.packages, this.comparator);
            if (this.adapter != null)
            {
                this.adapter.notifyDataSetChanged();
            }
        }
    }
}
