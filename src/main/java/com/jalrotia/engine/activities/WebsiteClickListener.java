package com.jalrotia.engine.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the website in a browser.
 */
final class WebsiteClickListener implements View.OnClickListener {

	/** Website placeholder. **/
	static final String WEBSITE_URL = "https://www.example.com/";

	/** Constructor, saves the contact screen instance. **/
	WebsiteClickListener(ContactJalrotia contact) {
		this.owner = contact;
	}

	/** Views WEBSITE_URL. **/
	@Override
	public final void onClick(View v) {
		// ACTION_VIEW on an https URI opens the default browser or lets the user pick one.
		this.owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WEBSITE_URL)));
	}

	/** The owning ContactJalrotia activity. **/
	final ContactJalrotia owner;

}
