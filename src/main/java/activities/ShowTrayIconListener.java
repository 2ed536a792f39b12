package activities;

import android.widget.CompoundButton;

import com.jalrotia.engine.report.NotificationHelper;
import com.jalrotia.lite.R;

/**
 * Stores the "ShowTrayIcon" option and posts or clears the status bar notification to match.
 */
final class ShowTrayIconListener implements CompoundButton.OnCheckedChangeListener {

	/** Constructor, saves the options instance. **/
	ShowTrayIconListener(Options options) {
		this.owner = options;
	}

	/**
	 * Commits the new state under "ShowTrayIcon", then posts the notification as
	 * EulaAcceptListener does, or clears it through updateTray.
	 */
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Committed first: both NotificationHelper calls read "ShowTrayIcon" back from "config".
		this.owner.prefs.edit().putBoolean("ShowTrayIcon", isChecked).commit();
		// Ticked posts the "Protection Enabled" notification with the status_bar icon at once.
		// Unticked leaves the tray to updateTray, which reads the false just committed.
		if (isChecked) {
			NotificationHelper.notify(this.owner,
					"Protection Enabled",
					"Currently protecting",
					NotificationHelper.mainType,
					null,
					false,
					R.drawable.status_bar);
		} else {
			NotificationHelper.updateTray(this.owner);
		}
	}

	/** The owning Options activity. **/
	final Options owner;

}
