package com.jalrotia.engine.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens a mail app on a support request addressed to the support address.
 */
final class EmailClickListener implements View.OnClickListener {

	/** Support address placeholder. **/
	static final String SUPPORT_EMAIL = "support@example.com";

	/** Constructor, saves the contact screen instance. **/
	EmailClickListener(ContactJalrotia contact) {
		this.owner = contact;
	}

	/** Sends ACTION_SENDTO to SUPPORT_EMAIL with the subject "Support request". **/
	@Override
	public final void onClick(View v) {
		// ACTION_SENDTO with a mailto: URI offers only mail apps.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SUPPORT_EMAIL));
		// Only the subject is prefilled; the body is left to the user.
		intent.putExtra(Intent.EXTRA_SUBJECT, "Support request");
		this.owner.startActivity(intent);
	}

	/** The owning ContactJalrotia activity. **/
	final ContactJalrotia owner;

}
