package activities;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.jalrotia.lite.R;

/**
 * "Deny" button of the escalation dialog.
 */
final class EscalateDenyListener implements DialogInterface.OnClickListener {

	/** Constructor, saves the options instance. **/
	EscalateDenyListener(Options options) {
		this.owner = options;
	}

	/** Stores "Escalate" as false and unticks the box. **/
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// commit() writes at once, so the stored false is in place before the box changes.
		this.owner.prefs.edit().putBoolean("Escalate", false).commit();
		CheckBox box = (CheckBox)this.owner.findViewById(R.id.cbRunAsSuperuser);
		// The listener is set aside while unticking, so RunAsSuperuserListener does not call
		// applyEscalate(false) and restart the scanner for a choice that changed nothing.
		box.setOnCheckedChangeListener(null);
		// On a box already unticked this fires no change, and the listener is set aside anyway.
		box.setChecked(false);
		box.setOnCheckedChangeListener(new RunAsSuperuserListener(this.owner));
	}

	/** The owning Options activity. **/
	final Options owner;

}
