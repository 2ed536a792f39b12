package com.jalrotia.engine.scanner;

import java.io.Serializable;

public final class ScanRequest implements Serializable {
	public int kind;
	public String packageName;
	public String sourceDir;
	public String md5;
	public int size;
	public String sha1;
	public int options;
	public String label;
	public boolean scanned;
	public boolean threat;

	/**
	 * Constructor
	 * 
	 * @param pkgName Package name
	 * @param pkgFile Path to package file (APK)
	 * @param scanOpts Flags indicating type of assessment tasks
	 */
	public ScanRequest(String pkgName, String pkgFile, int scanOpts) {
		// Requests built here always have kind 1; the no-argument constructor leaves every field
		// at its default.
		kind = 1;
		packageName = pkgName;

		// A null file path becomes an empty string so later code can use sourceDir without a null
		// check.
		if (pkgFile == null) {
			sourceDir = "";
		} else {
			sourceDir = pkgFile;
		}

		options = scanOpts;
		scanned = false;
	}

	public ScanRequest() {

	}
}
