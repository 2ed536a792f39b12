package com.jalrotia.engine.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the share page in a browser with a short prefilled message.
 */
final class TweetClickListener implements View.OnClickListener {

	/** Share page placeholder; the encoded message is appended to it. **/
	static final String SHARE_URL = "https://www.example.com/share?text=";

	/** Constructor, saves the contact screen instance. **/
	TweetClickListener(ContactJalrotia contact) {
		this.owner = contact;
	}

	/** Views SHARE_URL followed by the encoded message. **/
	@Override
	public final void onClick(View v) {
		// The message is URI-encoded before it is appended to SHARE_URL, so its spaces and period
		// cannot break the query.
		Uri uri = Uri.parse(SHARE_URL + Uri.encode("I just scanned my phone for malware."));
		this.owner.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/** The owning ContactJalrotia activity. **/
	final ContactJalrotia owner;

}
