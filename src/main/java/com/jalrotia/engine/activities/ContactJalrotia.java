/*
 * Shows the contact screen and connects its three buttons to separate click listeners. Each
 * listener is built with this activity as its argument, so a button press runs that listener's
 * handler.
 */
package com.jalrotia.engine.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalrotia.lite.R;

public class ContactJalrotia extends Activity {

	private View.OnClickListener tweetListener = new TweetClickListener(this);
	private View.OnClickListener emailListener = new EmailClickListener(this);
	private View.OnClickListener websiteListener = new WebsiteClickListener(this);

	/**
	 * The listeners already exist from the field initialisers. setContentView must run before the
	 * findViewById lookups, or they find no buttons.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_us);

		((Button)findViewById(R.id.bTweet)).setOnClickListener(tweetListener);
		((Button)findViewById(R.id.bEmail)).setOnClickListener(emailListener);
		((Button)findViewById(R.id.bWebsite)).setOnClickListener(websiteListener);
	}
}
