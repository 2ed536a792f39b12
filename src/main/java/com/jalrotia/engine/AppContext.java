/*
 * Static references shared across the app; all three start null and stay null until some code
 * assigns them, so readers must check before use.
 */
package com.jalrotia.engine;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Convenience globals
 */
public final class AppContext {
	public static PackageManager packageManager = null;
	public static Context context = null;
	/**
	 * AppListAdapter loads package icons from this folder and shows a default icon while it is
	 * null.
	 */
	public static File iconDir = null;

}
