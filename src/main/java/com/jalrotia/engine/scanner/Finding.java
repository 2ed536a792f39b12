/*
 * A serializable record of a matched signature: threat name, signature, severity, description and
 * recommendation. The constructor takes them in that order and stores them unchanged.
 */
package com.jalrotia.engine.scanner;

import com.jalrotia.engine.report.Severity;

import java.io.Serializable;

public final class Finding implements Serializable {
	public String name = null;
	public String signature = null;
	public Severity severity = null;
	public String description = null;
	public String recommendation = null;

	public Finding() {
	}

	public Finding(final String threatName, final String sig, final Severity sev, final String desc, final String rec) {
		name = threatName;
		signature = sig;
		severity = sev;
		description = desc;
		recommendation = rec;
	}
}
