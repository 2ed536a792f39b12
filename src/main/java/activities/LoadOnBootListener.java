package activities;

import android.widget.CompoundButton;

/**
 * Stores the "LoadOnBoot" option (loading the scanner at boot) in the "config" preferences.
 */
final class LoadOnBootListener implements CompoundButton.OnCheckedChangeListener {

	/** Constructor, saves the options instance. **/
	LoadOnBootListener(Options options) {
		// Holds the activity to reach its "config" preferences.
		this.owner = options;
	}

	/** Commits the new state under "LoadOnBoot". **/
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// commit() writes synchronously, so the new value is stored when this returns.
		this.owner.prefs.edit().putBoolean("LoadOnBoot", isChecked).commit();
	}

	/** The owning Options activity. **/
	final Options owner;

}
