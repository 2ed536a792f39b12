package com.jalrotia.engine.scanner;

import android.content.pm.PackageInfo;
import android.os.CountDownTimer;

import java.io.File;

final class ScanTimeout extends CountDownTimer {
	final ScanReceiver receiver;
	private final PackageInfo packageInfo;

	ScanTimeout(ScanReceiver scanReceiver, PackageInfo pkgInfo) {
		// Counts down 20 seconds, ticking every second, and stops early once the
		// package file exists. It has no other effect when it finishes.
		super(20000L, 1000L);
		receiver = scanReceiver;
		packageInfo = pkgInfo;
	}

	public final void onFinish() {
	}

	public final void onTick(long tick) {
		// Assumes applicationInfo and sourceDir are non-null.
		File file = new File(packageInfo.applicationInfo.sourceDir);

		if (file.exists()) {
			cancel();
		}
	}
}
