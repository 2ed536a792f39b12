/*
 * One parsed signature, indexed by SignatureParser under each of its hashes.
 */
package com.jalrotia.engine.scanner;

public final class SignatureRecord {
	public String[] md5s;
	public String[] sha1s;
	public String description;
	public String name;
	public String severity;
	public String category;
	public String recommendation;
}
