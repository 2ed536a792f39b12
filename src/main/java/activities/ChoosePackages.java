/*
 * Keeps a user-built list of packages in selectedInfos, shown through an adapter, and returns
 * their names when the activity finishes. In onResume, a launching intent carrying both "SV" and
 * "PACKAGES" replaces the whole list. In onActivityResult, a child's "PACKAGES" result is merged
 * in without duplicates through loadSelectedPackages. Both paths resolve each name with
 * PackageManager, drop names it cannot find, sort with the comparator and notify the adapter.
 * finish() sets RESULT_OK with the current names whenever it is called.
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

public class ChoosePackages extends ListActivity
{
	/**
	 * Pending names from a child result; loadSelectedPackages consumes them and sets this back to
	 * null.
	 */
	public ArrayList<String> selectedPackages = null;
	/**
	 * Names taken from the launching intent in onResume; cleared and set to null once resolved.
	 */
	public ArrayList<String> chosenPackages = null;
	/**
	 * The list the adapter displays and finish() reports; it is only mutated in place, so the
	 * adapter stays attached to it.
	 */
	public ArrayList<InstalledPackage> selectedInfos = new ArrayList<InstalledPackage>();
	private View.OnClickListener addListener = new ChooseAddListener(this);
	private View.OnClickListener removeListener = new ChooseRemoveListener(this);
	Comparator comparator = new ChoosePackagesComparator(this);
	AppListAdapter adapter = null;
	
	/* ***************************************************************
	 * Main Life cycle
	 * ***************************************************************/
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.choose_packages);
        // ListActivity shows the android.R.id.empty view whenever selectedInfos has no items.
        this.getListView().setEmptyView(findViewById(android.R.id.empty));
        
        Button addPackages = (Button) this.findViewById(R.id.bAddPackages);
        addPackages.setOnClickListener(this.addListener);
        
        Button removePackages = (Button) this.findViewById(R.id.bRemovePackages);
        removePackages.setOnClickListener(this.removeListener);
        
        // selectedPackages starts null, so on a fresh instance this load adds nothing and the list
        // begins empty.
        this.selectedInfos.clear();
        loadSelectedPackages();

        this.adapter = null;
        this.setListAdapter(null);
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
            // Both extras are required. "SV" is removed from the activity's intent before the list
            // is read, so the replacement happens once per intent rather than on every later
            // resume.
            if (intent.hasExtra("SV"))
            {
                if (intent.hasExtra("PACKAGES"))
                {
                    intent.removeExtra("SV");
                    Bundle b = intent.getExtras();
                    this.chosenPackages = b.getStringArrayList("PACKAGES");
                    if (this.chosenPackages != null)
                    {
                        // This path replaces rather than merges: anything listed earlier is
                        // dropped.
                        this.selectedInfos.clear();
                        PackageManager pkgMgr = this.getPackageManager();
                        if (pkgMgr == null)
                        {
                            Logger.log("SCANVIEW", "ERROR: Unable to get package mgr");
                            return;
                        }
                        PackageInfo pkgInfo = null;
                        Iterator<?> iterator = this.chosenPackages.iterator();
                        String name;
                        while (iterator.hasNext())
                        {
                            // Reset on each pass so that a failed lookup cannot reuse the previous
                            // package's info.
                            pkgInfo = null;
                            name = (String)iterator.next();
                            try
                            {
                                // An unknown name throws NameNotFoundException. Its stack trace is
                                // printed and pkgInfo stays null, so the name is skipped.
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

                        // Clearing the list and setting it to null marks the intent's names as
                        // consumed.
                        this.chosenPackages.clear();
                        this.chosenPackages = null;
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
        // A null data intent leaves the list untouched; requestCode and resultCode are not
        // checked.
        if (data != null)
        {
            // This can be null when the extra is absent, and loadSelectedPackages then does
            // nothing.
            this.selectedPackages = data.getStringArrayListExtra("PACKAGES");
            loadSelectedPackages();
        }
    }

    /* ***************************************************************
     * Support functions
     * ***************************************************************/
	
	private void loadSelectedPackages()
	{
	    // Merges the pending names into selectedInfos. Each name is resolved, compared against the
	    // listed package names by a linear scan, and added only if absent. Example: list {a, b}
	    // plus incoming {b, c} gives {a, b, c}, then sorted.
	    if (this.selectedPackages != null)
        {
            PackageManager pkgMgr = this.getPackageManager();
            if (pkgMgr == null)
            {
                Logger.log("SCANVIEW", "ERROR: Unable to get package mgr");
                return;
            }
            PackageInfo pkgInfo = null;
            Iterator<?> iterator = this.selectedPackages.iterator();
            String name;
            while (iterator.hasNext())
            {
                pkgInfo = null;
                name = (String)iterator.next();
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
                        // Only the same name counts as present, so exact duplicates are skipped.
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
            // Setting this to null consumes the pending names, so a later call without a new
            // result adds nothing.
            this.selectedPackages = null;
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
	    // The result is built from the displayed list, in its current sorted order.
	    ArrayList<String> list = new ArrayList<String>();
	    Iterator<InstalledPackage> it = this.selectedInfos.iterator();
	    while (it.hasNext())
	    {
	        InstalledPackage pkg = it.next();
	        list.add(pkg.packageInfo.packageName);
	    }
	    Intent result = new Intent();
	    result.putStringArrayListExtra("PACKAGES", list);
	    // RESULT_OK is set even for an empty list, so the caller receives an empty "PACKAGES" list
	    // rather than no data.
	    this.setResult(Activity.RESULT_OK, result);
	    // setResult has to come before super.finish for the caller to receive the result.
	    super.finish();
	}
}
