package activities;

import android.content.Intent;
import android.view.View;

import com.jalrotia.engine.activities.ContactJalrotia;

/**
 * Opens the contact screen from the main screen.
 */
final class ContactSupportListener implements View.OnClickListener {

	/** Constructor, saves the main activity instance. **/
	ContactSupportListener(Main main) {
		// Holds the activity so the click can start the contact screen from it.
		this.owner = main;
	}

	/** Starts ContactJalrotia. **/
	@Override
	public final void onClick(View v) {
		// Started without a result; nothing comes back to Main.
		this.owner.startActivity(new Intent(this.owner, ContactJalrotia.class));
	}

	/** The owning Main activity. **/
	final Main owner;

}
