/*
 * Compares InstalledPackage rows for ChoosePackages by the label its PackageManager loads,
 * ignoring case, through CustomScanComparator.compareLabels.
 */
package activities;

import java.util.Comparator;

/**
 * Orders InstalledPackage rows by application label, ignoring case.
 */
final class ChoosePackagesComparator implements Comparator {
	final ChoosePackages owner;

	ChoosePackagesComparator(ChoosePackages choosePackages) {
		this.owner = choosePackages;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		// Anything that is not an InstalledPackage throws ClassCastException.
		return CustomScanComparator.compareLabels(this.owner.getPackageManager(), o1, o2);
	}
}
