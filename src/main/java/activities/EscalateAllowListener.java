package activities;

import android.content.DialogInterface;

/**
 * "Allow" button of the escalation dialog.
 */
final class EscalateAllowListener implements DialogInterface.OnClickListener {

	/** Constructor, saves the options instance. **/
	EscalateAllowListener(Options options) {
		this.owner = options;
	}

	/** Turns escalation on through Options.applyEscalate. **/
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Storing the choice and restarting the scanner are both left to applyEscalate.
		Options.applyEscalate(this.owner, true);
	}

	/** The owning Options activity. **/
	final Options owner;

}
