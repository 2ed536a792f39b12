/*
 * Background body for a full scan. It queues every installed package through
 * LocatePackages.scanInstalledPackages, then sets ScannerService state to Ready, also when no
 * packages were found.
 */
package com.jalrotia.engine.activities;

import com.jalrotia.engine.scanner.ScanState;
import com.jalrotia.engine.scanner.ScannerService;

final class PackageScanTask implements Runnable {
	final LocatePackages locatePackages;

	PackageScanTask(LocatePackages locatePackages) {
		this.locatePackages = locatePackages;
	}

	@Override
	public final void run() {
    LocatePackages.scanInstalledPackages(this.locatePackages.getApplicationContext(), this.locatePackages.options);
		ScannerService.state = ScanState.Ready;
	}
}
