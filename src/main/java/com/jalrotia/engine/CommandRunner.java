/*
 * Runs one command line through a shell process and gathers its exit code, stdout and stderr into
 * an ExecResult. startProcess launches the shell named by shellPath and writes "exec <arg>" to its
 * stdin, so the shell replaces itself with the command. run then waits for the process to exit and
 * reads both output streams. If the shell cannot be started, the result has exitCode, output and
 * errorOutput all null.
 */
package com.jalrotia.engine;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

public final class CommandRunner {
	final ShellRunners owner;
	private String shellPath = "sh";
	
	public CommandRunner(ShellRunners owner, String shellPath) {
		this.owner = owner;
		this.shellPath = shellPath;
	}

	// read an inputstream into a string
	private static String readStream(InputStream inputStream) {
		// Returns null, not an empty string, when nothing is available at the first check; lines
		// are joined with "\n", so a trailing line break is not kept.
		DataInputStream dataStream = new DataInputStream(inputStream);
		StringBuffer buff = null;

		try {
			if (dataStream.available() > 0) {
				buff = new StringBuffer(dataStream.readLine());
				while (dataStream.available() > 0) {
					buff.append("\n").append(dataStream.readLine());
				}
			}
			dataStream.close();
		} catch (Exception e) {
			Logger.log("ESC", e.getMessage());
		}
		return buff != null ? buff.toString() : null;
	}

	private Process startProcess(String arg) {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(shellPath);
			// Do all of our output
			DataOutputStream outputStream = new DataOutputStream(process.getOutputStream());
			// The newline makes the shell run the line, and exec means the process's exit status
			// is the command's own.
			outputStream.writeBytes("exec " + arg + "\n");
			outputStream.flush();
		} catch (Exception e) {
			Logger.log("SH","Exception while trying to run: '" + arg + "' " + e.getMessage());
			process = null;
		}
		return process;
	}

	public final ExecResult run(String arg) {
		Process process = startProcess(arg);
		Integer exitCode = null;
		String outputString = null;
		String errorOutputString = null;

		if (process != null) {
			try {
				exitCode = process.waitFor();
				outputString = readStream(process.getInputStream());
				errorOutputString = readStream(process.getErrorStream());
				// Releases the process and its pipes, the stdin that startProcess wrote to among them
				process.destroy();
			} catch (InterruptedException e1) {
				Logger.log("ESC", "runWaitFor " + e1.toString());
			} catch (NullPointerException e1) {
				Logger.log("ESC", "runWaitFor " + e1.toString());
			}
		}
		// A result is returned even when starting or waiting failed; the fields that were never
		// filled stay null, so callers must handle a null exitCode.
		return new ExecResult(owner, exitCode, outputString, errorOutputString);
	}
}
