package activities;

import android.content.Intent;
import android.view.View;

/**
 * Opens the scanner screen from the main screen.
 */
final class ScannerButtonListener implements View.OnClickListener {

	/** Constructor, saves the main activity instance. **/
	ScannerButtonListener(Main main) {
		this.owner = main;
	}

	/** Starts ScannerMain. **/
	@Override
	public final void onClick(View v) {
		// Started without a result; nothing comes back to Main.
		this.owner.startActivity(new Intent(this.owner, ScannerMain.class));
	}

	/** The owning Main activity. **/
	final Main owner;

}
