/*
 * Serializable record of one scanned package: its names, hash, overall severity, whether it was
 * flagged, and lists of findings, alerts, permissions and entry hashes. generateReport writes the
 * names, hash, findings and permissions to XML, and ReportParser fills a fresh instance back from
 * that XML.
 */
package com.jalrotia.engine.report;

import com.jalrotia.engine.scanner.Detection;
import com.jalrotia.engine.scanner.Permission;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Scan result status container class
 *
 */
public final class PackageResult implements Serializable
{
	public String appName = "";
	public String packageName = "";
	public String hash = "";
	public Severity severity = Severity.INFO;
	public boolean flagged = false;
	public ArrayList<Detection> findings = null;
	public ArrayList<Detection> alerts = null;
	public ArrayList<Permission> permissions = null;
	public ArrayList<String> entryHashes = new ArrayList<String>();
	
	/**
	 * Initializes the internal content of the Class
	 */
	public PackageResult()
	{
		// Names and hash start null here so that ReportParser's append can take the first text
		// chunk directly.
		appName = null;
		packageName = null;
		hash = null;
		findings = new ArrayList<Detection>();
		alerts =  new ArrayList<Detection>();
		permissions = new ArrayList<Permission>();
		severity = Severity.INFO;
	}
	
	/**
	 * Initializes the internal content of the Class
	 */
	public PackageResult(String appName, String packageName, String hash)
	{
		// A null app name, or the literal text "null", falls back to the package name.
		if (appName != null && !appName.equals("null"))
			this.appName = appName;
		else
			this.appName = packageName;
		this.packageName = packageName;
		this.hash = hash;
		findings = new ArrayList<Detection>();
		alerts =  new ArrayList<Detection>();		
		permissions = new ArrayList<Permission>();
		severity = Severity.INFO;
	} 
}
