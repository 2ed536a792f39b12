package com.jalrotia.engine.report;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Storage container which acts as the readable 'hard-drive' scan ouput file
 *
 */
public final class ReportFile implements Serializable
{
	/**
	 * When built by ReportParser, name and path both hold the full file path.
	 */
	public String name;
	public String path;
	/**
	 * Left at 0 unless a parsed PACKAGESSCANNED value sets it.
	 */
	public int packagesScanned;
	public boolean checked = false;
	public ArrayList<PackageResult> packages;
	
	/**
	 * Initializes the internal content of the Class
	 */
	public ReportFile(String name, String path)
	{
		this.name = name;
		this.path = path;
		this.checked = false;
		this.packages = new ArrayList<PackageResult>();
	}
}
