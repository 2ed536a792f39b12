package activities;

import android.content.Intent;
import android.view.View;

import com.jalrotia.engine.activities.ReportViewer;

/**
 * Opens the report viewer from the main screen.
 */
final class ReportsButtonListener implements View.OnClickListener {

	/** Constructor, saves the main activity instance. **/
	ReportsButtonListener(Main main) {
		// Holds the activity so the click can start ReportViewer from it.
		this.owner = main;
	}

	/** Starts ReportViewer. **/
	@Override
	public final void onClick(View v) {
		// Started without a result; nothing comes back to Main.
		this.owner.startActivity(new Intent(this.owner, ReportViewer.class));
	}

	/** The owning Main activity. **/
	final Main owner;

}
