/*
 * Feeds a ListView with one row per InstalledPackage, showing a check box, an icon and the app
 * label. Each check box mirrors its item's selected flag and updates it through one shared
 * CheckedChangeListener. A long click on any row toggles every item through SelectAllListener.
 * Icons come from PNG files in AppContext.iconDir.
 */
package com.jalrotia.engine.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrotia.engine.AppContext;
import com.jalrotia.engine.Logger;
import com.jalrotia.engine.scanner.InstalledPackage;
import com.jalrotia.lite.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public final class AppListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Raw list; every element must be an InstalledPackage, because getView and both listeners cast
	 * to that type.
	 */
	public ArrayList apps;
	public PackageManager packageManager = null;
	public Context context;

	/**
	 * One listener serves every row; it finds its item through the check box tag, not through a
	 * position.
	 */
	private final CompoundButton.OnCheckedChangeListener checkListener = new CheckedChangeListener(this);

	public AppListAdapter(Context c, ArrayList apps) {
		inflater = LayoutInflater.from(c);
		this.apps = apps;
		packageManager = c.getPackageManager();
		context = c;
		if (packageManager == null)
			Logger.log("BLA", "ERROR: Unable to get package mgr");
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int i) {
		return apps.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Ids are positions, so an item's id changes if the list is reordered.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		final InstalledPackage info = (InstalledPackage)apps.get(i);
		
		// A recycled row is reused as it is, so the check state, tag, icon and label below are all
		// set again for the new item.
		if (view == null) {
			view = inflater.inflate(R.layout.browse_list_row, null);
		}

		view.setOnLongClickListener(new SelectAllListener(this));
		
		CheckBox cb = (CheckBox)view.findViewById(R.id.cbBrowseListApp);
		
		if (info.selected) {
			cb.setChecked(true);
		} else {
			cb.setChecked(false);
		}
		
		// CheckedChangeListener reads this tag to know which item to update.
		cb.setTag(info);
		
		cb.setOnCheckedChangeListener(checkListener);
		ImageView iv = (ImageView)view.findViewById(R.id.ivBrowseListAppIcon);

		// Icons are loaded from iconDir/<packageName>.png. A package with no saved icon shows the
		// default one, not whatever icon the recycled view already showed.
		if (AppContext.iconDir != null) {
			try {
				File f = new File(AppContext.iconDir, info.packageInfo.packageName + ".png");
				FileInputStream fis = new FileInputStream(f);
				Drawable d = Drawable.createFromStream(fis, "");
				iv.setImageDrawable(d);
				fis.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				// An IOException can only come from close, after the drawable is already set, so
				// only a missing file falls back to the default icon.
				iv.setImageDrawable(context.getResources().getDrawable(R.drawable.def_app_icon));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		else iv.setImageDrawable(context.getResources().getDrawable(R.drawable.def_app_icon));

		TextView lb = (TextView)view.findViewById(R.id.tvBrowseListApp);
		// The label is resolved through the adapter's package manager on every bind; nothing is
		// cached.
		CharSequence appName = info.packageInfo.applicationInfo.loadLabel(packageManager);
		lb.setText(appName);


		return view;
	}

}
