package activities;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

/**
 * Opens RemovePackages on the trusted apps, the package names stored as keys in "trusted_apps".
 */
final class TrustedAppsListener implements View.OnClickListener {

	/** Constructor, saves the scanner screen instance. **/
	TrustedAppsListener(ScannerMain scannerMain) {
		this.owner = scannerMain;
	}

	/** Starts RemovePackages with "SV" and the trusted package names as "PACKAGES". **/
	@Override
	public final void onClick(View v) {
		// Only the keys are used; the stored values play no part. The order of getAll()'s keys is
		// not fixed.
		ArrayList<String> names = new ArrayList<String>(
				this.owner.getSharedPreferences("trusted_apps", Context.MODE_PRIVATE).getAll().keySet());
		Intent intent = new Intent(this.owner, RemovePackages.class);
		intent.putExtra("SV", true);
		intent.putStringArrayListExtra("PACKAGES", names);
		// Not started for a result, so the list RemovePackages returns is dropped. Removals last
		// only through RemoveSelectedListener's commit to "trusted_apps".
		this.owner.startActivity(intent);
	}

	/** The owning ScannerMain activity. **/
	final ScannerMain owner;

}
