/*
 * Holds one runner for the plain sh shell and one for su; both runners point back to this object.
 */
package com.jalrotia.engine;

public final class ShellRunners {
	public CommandRunner shRunner = new CommandRunner(this, "sh");
	public CommandRunner suRunner = new CommandRunner(this, "su");
}
