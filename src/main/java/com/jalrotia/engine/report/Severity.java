package com.jalrotia.engine.report;

/**
 * Threat level of detected items
 *
 */
public enum Severity 
{ 
	/**
	 * Declaration order sets the ordinal, INFO lowest and HIGH highest.
	 */
	INFO,
	LOW, 
	MEDIUM, 
	HIGH,
}
