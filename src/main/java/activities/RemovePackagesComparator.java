package activities;

import android.content.pm.PackageManager;

import com.jalrotia.engine.scanner.InstalledPackage;

import java.util.Comparator;

/**
 * Orders InstalledPackage rows by application label, ignoring case.
 */
final class RemovePackagesComparator implements Comparator {
	final RemovePackages owner;

	RemovePackagesComparator(RemovePackages removePackages) {
		this.owner = removePackages;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		final PackageManager packageManager = this.owner.getPackageManager();
		final InstalledPackage package1 = (InstalledPackage)o1;
		final InstalledPackage package2 = (InstalledPackage)o2;
		final String label1 = package1.packageInfo.applicationInfo.loadLabel(packageManager).toString();
		final String label2 = package2.packageInfo.applicationInfo.loadLabel(packageManager).toString();
		return label1.compareToIgnoreCase(label2);
	}
}
