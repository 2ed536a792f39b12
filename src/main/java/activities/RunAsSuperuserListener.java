package activities;

import android.app.AlertDialog;
import android.widget.CompoundButton;

/**
 * Asks for confirmation before escalating; unticking turns escalation off at once.
 */
final class RunAsSuperuserListener implements CompoundButton.OnCheckedChangeListener {

	/** Constructor, saves the options instance. **/
	RunAsSuperuserListener(Options options) {
		this.owner = options;
	}

	/** Ticked: shows the dialog Options stored in the box's tag. Unticked: applyEscalate(false). **/
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			((AlertDialog.Builder)buttonView.getTag()).show();
		} else {
			// Also runs when the box is unticked by hand, but not from Deny, which removes this
			// listener first.
			Options.applyEscalate(this.owner, false);
		}
	}

	/** The owning Options activity. **/
	final Options owner;

}
