/*
 * Checks for superuser access by running id through the su runner and caches the outcome in a
 * static flag that isRooted reads.
 */
package com.jalrotia.engine.scanner;

import android.content.Context;
import android.widget.Toast;

import com.jalrotia.engine.ExecResult;
import com.jalrotia.engine.ShellRunners;

public final class RootChecker {
	public static boolean rooted = false;

	public static boolean isRooted() {
		return rooted;
	}

	public static boolean requestRoot(Context context) {
		ShellRunners runners = new ShellRunners();
		ExecResult result = runners.suRunner.run("id");
		// Only an exit code of exactly zero counts; null fails.
		boolean success = result.exitCode == null ? false : result.exitCode.intValue() == 0;

		if (!success) {
			Toast.makeText(context, "Unable to acquire SuperUser privelege", Toast.LENGTH_LONG).show();
			// Failure also stores Escalate as false.
			context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("Escalate", false).commit();
			rooted = false;
		} else {
			rooted = true;
		}

		return rooted;
	}
}
