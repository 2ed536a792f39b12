package activities;

import android.widget.CompoundButton;

/**
 * Stores the "ScanUpdates" option (scanning package updates) in the "config" preferences.
 */
final class ScanUpdatesListener implements CompoundButton.OnCheckedChangeListener {

	/** Constructor, saves the options instance. **/
	ScanUpdatesListener(Options options) {
		// Holds the activity to reach its "config" preferences.
		this.owner = options;
	}

	/** Commits the new state under "ScanUpdates". **/
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// commit() writes synchronously, so the new value is stored when this returns.
		this.owner.prefs.edit().putBoolean("ScanUpdates", isChecked).commit();
	}

	/** The owning Options activity. **/
	final Options owner;

}
