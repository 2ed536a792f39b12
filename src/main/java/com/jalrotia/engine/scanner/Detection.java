package com.jalrotia.engine.scanner;

import com.jalrotia.engine.report.Severity;

import java.io.Serializable;

/**
 * One finding of a scan: threat name, description, severity, recommendation and the package hash.
 * The constructor stores its arguments unchanged.
 */
public final class Detection implements Serializable {
	public String name = null;
	public String description = null;
	public Severity severity = null;
	public String recommendation = null;
	public String hash = null;

	public Detection() {

	}

	public Detection(String threatName, String desc, Severity sev, String rec, String hash) {
		name = threatName;
		description = desc;
		this.severity = sev;
		this.recommendation = rec;
		this.hash = hash;
	}
}
