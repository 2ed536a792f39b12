package activities;

import android.content.pm.PackageManager;

import com.jalrotia.engine.scanner.InstalledPackage;

import java.util.Comparator;

/**
 * Orders InstalledPackage rows by application label, ignoring case.
 */
final class CustomScanComparator implements Comparator {
	final CustomScan owner;

	/**
	 * Keeps the activity only to reach its PackageManager at each comparison.
	 */
	CustomScanComparator(CustomScan customScan) {
		this.owner = customScan;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		return compareLabels(this.owner.getPackageManager(), o1, o2);
	}

	/**
	 * Compares two InstalledPackage rows by the label the lists show, ignoring case; the other
	 * package screens' comparators use it too.
	 */
	static int compareLabels(PackageManager packageManager, Object o1, Object o2) {
		final InstalledPackage package1 = (InstalledPackage)o1;
		final InstalledPackage package2 = (InstalledPackage)o2;
		// The label, not the package name, sets the order, so two packages with the same label
		// compare as 0.
		final String label1 = package1.packageInfo.applicationInfo.loadLabel(packageManager).toString();
		final String label2 = package2.packageInfo.applicationInfo.loadLabel(packageManager).toString();
		// Ignoring case, "alpha" sorts before "Beta"; a plain compareTo would put "Beta" first.
		return label1.compareToIgnoreCase(label2);
	}
}
