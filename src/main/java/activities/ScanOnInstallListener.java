package activities;

import android.widget.CompoundButton;

/**
 * Stores the "ScanOnInstall" option (scanning newly installed packages) in the "config" preferences.
 */
final class ScanOnInstallListener implements CompoundButton.OnCheckedChangeListener {

	/** Constructor, saves the options instance. **/
	ScanOnInstallListener(Options options) {
		// Holds the activity to reach its "config" preferences.
		this.owner = options;
	}

	/** Commits the new state under "ScanOnInstall". **/
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// commit() writes synchronously, so the new value is stored when this returns.
		this.owner.prefs.edit().putBoolean("ScanOnInstall", isChecked).commit();
	}

	/** The owning Options activity. **/
	final Options owner;

}
