package com.jalrotia.engine.scanner;

import com.jalrotia.engine.report.Severity;

import java.io.Serializable;

/**
 * Holds the same fields as Finding, and the constructor stores its arguments unchanged.
 */
public final class Detection implements Serializable {
	public String name = null;
	public String signature = null;
	public Severity severity = null;
	public String description = null;
	public String recommendation = null;

	public Detection() {

	}

	public Detection(String threatName, String sig, Severity sev, String desc, String rec) {
		name = threatName;
		signature = sig;
		this.severity = sev;
		this.description = desc;
		this.recommendation = rec;
	}
}
