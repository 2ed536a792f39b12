package activities;

import android.content.Intent;
import android.view.View;

/**
 * Opens the options screen from the main screen.
 */
final class OptionsButtonListener implements View.OnClickListener {

	/** Constructor, saves the main activity instance. **/
	OptionsButtonListener(Main main) {
		// Holds the activity so the click can start Options from it.
		this.owner = main;
	}

	/** Starts Options. **/
	@Override
	public final void onClick(View v) {
		// Started without a result; nothing comes back to Main.
		this.owner.startActivity(new Intent(this.owner, Options.class));
	}

	/** The owning Main activity. **/
	final Main owner;

}
