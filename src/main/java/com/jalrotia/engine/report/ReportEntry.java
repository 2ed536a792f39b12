package com.jalrotia.engine.report;

import java.io.Serializable;

/**
 * Storage container which represents a entry in a report on disk 
 *
 */
public final class ReportEntry implements Serializable
{
	public String name;
	public String path;
	/**
	 * New entries start unselected and enabled.
	 */
	public boolean selected;
	public boolean enabled;
	
	/**
	 * Initializes the internal content of the Class
	 */
	public ReportEntry(String name, String path)
	{
		this.name = name;
		this.path = path;
		this.selected = false;
		this.enabled = true;
	}
}
