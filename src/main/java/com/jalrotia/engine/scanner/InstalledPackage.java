/*
 * Serializable holder that pairs a PackageInfo with a display label and a selection flag, both
 * cleared by the constructor.
 */
package com.jalrotia.engine.scanner;

import android.content.pm.PackageInfo;

import java.io.Serializable;

public final class InstalledPackage implements Serializable {
	public PackageInfo packageInfo = null;
	public String label = null;
	public boolean selected = false;

	public InstalledPackage(PackageInfo info) {
		packageInfo = info;
		label = null;
		selected = false;
	}
}
