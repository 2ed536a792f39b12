/*
 * Handles the Cancel button of the trust confirmation dialog; it keeps the TrustClickListener that
 * created it and runs no action of its own.
 */
package com.jalrotia.engine.activities;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

	final TrustClickListener owner;

	CancelClickListener(TrustClickListener trustClickListener) {
		owner = trustClickListener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
	}

}
