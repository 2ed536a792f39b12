/*
 * Background body for a named-package scan. It queues each listed package through
 * LocatePackages.scanNamedPackages, using the activity's application context and options, then
 * sets ScannerService state to Ready.
 */
package com.jalrotia.engine.activities;

import com.jalrotia.engine.scanner.ScanState;
import com.jalrotia.engine.scanner.ScannerService;

import java.util.ArrayList;

final class NamedPackagesScanTask implements Runnable {
	final LocatePackages locatePackages;
	private final ArrayList packageNames;

	NamedPackagesScanTask(LocatePackages locatePackages, ArrayList list) {
		this.locatePackages = locatePackages;
		this.packageNames = list;
	}

	@Override
	public final void run() {
		LocatePackages.scanNamedPackages(this.locatePackages.getApplicationContext(), this.packageNames, this.locatePackages.options);
		// Set Ready even when no listed name could be resolved.
		ScannerService.state = ScanState.Ready;
	}
}
