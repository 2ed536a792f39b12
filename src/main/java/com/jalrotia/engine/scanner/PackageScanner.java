package com.jalrotia.engine.scanner;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.util.ArrayList;

/**
 * Scanner for various package related artifacts
 * 
 */
public final class PackageScanner {
	static Context context = null;
	static String packageName = null;
	static ArrayList permissions = null;
	@SuppressWarnings("unused")
	static AssetManager assets = null;
	@SuppressWarnings("unused")
	static Resources resources = null;

	/**
	 * Returns the permissions requested by a package
	 * 
	 * @param appContext Application context
	 * @param searchPkg Package name to scan
	 */
	public static ArrayList getRequestedPermissions(Context appContext, String searchPkg) {
		context = appContext;
		packageName = searchPkg;

		permissions = null;
		PackageInfo pkgInfo;
		PackageManager packageMgr = context.getPackageManager();
		// This local list shadows the static field, so the static permissions field stays null
		// after the call.
		ArrayList permissions = new ArrayList();

		try {
			// An unknown package is swallowed below and yields an empty list, not null.
			pkgInfo = packageMgr.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);

			// Enumerate the permissions requested
			if (pkgInfo.requestedPermissions != null) {
				for (String permission : pkgInfo.requestedPermissions) {
					permissions.add(new Permission(permission, packageMgr));
				}
			}
		} catch (PackageManager.NameNotFoundException exception) {

		}

		return permissions;
	}
}
