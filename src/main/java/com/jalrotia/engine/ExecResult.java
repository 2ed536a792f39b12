/*
 * Immutable record of one command's exit code and its captured stdout and stderr; any of the three
 * may be null.
 */
package com.jalrotia.engine;

public final class ExecResult {
	final ShellRunners owner;
	public final Integer exitCode;
	public final String output;
	public final String errorOutput;

	ExecResult(ShellRunners owner, Integer exitCode, String output, String errorOutput) {
		this.owner = owner;
		this.exitCode = exitCode;
		this.output = output;
		this.errorOutput = errorOutput;
	}
}
