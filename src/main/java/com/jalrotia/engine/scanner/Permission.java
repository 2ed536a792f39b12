/*
 * Builds a readable entry for one permission. The constructor looks the name up through the
 * package manager, takes text from a built-in table matched on the short name, falls back to the
 * system's own description, and then sets severity and note. PackageScanner creates one for each
 * permission a package requests. A name the package manager cannot resolve still yields an object,
 * holding the raw name, the text Unavailable and INFO severity, so callers get an entry for every
 * requested permission.
 */
package com.jalrotia.engine.scanner;

import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.jalrotia.engine.report.Severity;

import java.io.Serializable;

/**
 * Describes a permission requested by a package.
 */
public final class Permission implements Serializable {
	/**
	 * Full name as the system reports it, such as android.permission.READ_SMS, or the raw argument
	 * when the lookup fails.
	 */
	public String permissionName;
	/**
	 * Text from the table, the system's description, None available, or Unavailable when the
	 * lookup fails.
	 */
	public String description;
	/**
	 * LOW for any resolved permission and INFO when the lookup fails; no other value is set here.
	 */
	Severity severity;
	/**
	 * Set to an empty string on both paths.
	 */
	String note;
	/**
	 * Each row pairs a short permission name, without the android.permission. prefix, with its
	 * text. The constructor compares names ignoring case and takes the first matching row. Because
	 * this is an instance field, the table is built anew for each object.
	 */
	String[][] permissionDescriptions = {
			{ "ACCESS_COARSE_LOCATION",
					"This setting is almost identical to the ACCESS_FINE_LOCATION permission, except that it is less precise when tracking your location." },
			{ "ACCESS_FINE_LOCATION",
					"Allows an app to gather information about your current location using GPS and networking statistics gathered by the device. Typical applications that might need this include (but are not limited to) restaurant directories, movie theater finders, and mapping applications." },
			{ "ACCESS_LOCATION_EXTRA_COMMANDS",
					"is related to GPS positioning information obtained through the use of GPS LocationProvider type positioning information necessary for the relevant statement android.permission.ACCESS_FINE_LOCATION" },
			{ "ACCESS_MOCK_LOCATION",
					"is related to GPS positioning information obtained through the use of GPS LocationProvider type positioning information necessary for the relevant statement android.permission.ACCESS_FINE_LOCATION" },
			{ "ACCESS_NETWORK_STATE",
					"Allows an app to gather information about the current network state including the current mobile network type and availability of other networks such as WiFi. Apps often use it to determine if WiFi is availability as this connection type often offers much higher bandwidth that cellular data networks." },
			{ "ACCESS_WIFI_STATE",
					"Allows an app to information about the configured WiFi networks, including sensitive credentials that an attacker could reuse to regain unauthorized access to these networks." },
			{ "CALL_PHONE",
					"grants permission to make a phone call, which is required for some apps that need to use your dialer like Googlevoice, but can cost you money when used maliciously in an app that does not require this permission to operate." },
			{ "CHANGE_NETWORK_STATE",
					"When granted this permission allows an app to enable and disable other networks. For example an app with this permission could enable WiFi." },
			{ "INSTALL_PACKAGES",
					"This allows an application to install other applications on your system. This can be exploited by virus writers to install adware and malware on your system without your knowledge. It is a very dangerous permission and should almost NEVER be granted to an app. " },
			{ "READ_PHONE_STATE",
					"A common permission that can be dangerous as makes sensitive information about the phone subscriber available to the app to use at it's own discretion. " },
			{ "RECORD_AUDIO",
					"Allows an application to record the content of phone communication (as well as recording audio in the background)." },
			{ "READ_CONTACTS",
					"This permission grants access to the mobile users contacts and should be granted with care. Malicious apps use this feature to propagate to other users known to the victim." },
			{ "READ_HISTORY_BOOKMARKS",
					"When granted allows an app to read the users browser history and bookmarks. Often URL(s) contain sensitive data about a user so this permission should be granted with discretion." },
			{ "READ_LOGS",
					"Permits an application to read the mobile devices log files. These often contain sensitive data about the user due to poor developer programming practices. This is sometimes used to monitor the state of running apps." },
			{ "READ_SETTINGS",
					"This permission is assocaited with mobile vendor launcher extensions and should only be granted to vendor (e.g. Morotola, HTC, etc.) apps. A malicous app with access to this permission could modify how the launcher presents apps. Malware can use this feature to disguise or hide an from view in the launcher." },
			{ "READ_SMS",
					"Apps that are granted this message can read text messages received by the device. This permission should rarely be granted to an app." },
			{ "SEND_SMS",
					"This could let an application send an SMS on your behalf. Malicious app developers often use this feature to silently subscribe victims to pay services. This permission should only be granted to apps that openly offer text message features." },
			{ "USE_CREDENTIALS",
					"This will allow an application authorization to use your accounts, but typically protects your password from being seen by the application." },
			{ "WRITE_APN_SETTINGS",
					"Allows an application to modify any of the wireless access point settings, such as the proxy and port." },
			{ "WRITE_EXTERNAL_STORAGE",
					"When granted, permits the application to write to external storage such as an SD card inserted into the phone. Used by apps that require more storage space than typically permitted in the app directory on the mobile device itself." }, };

	/**
	 * Constructor, retrieves the description for the permission
	 * 
	 * @param permission Permission name
	 * @param packageManager Package manager
	 */
	public Permission(String permission, PackageManager packageManager) {
		PermissionInfo permissionInfo;

		try {
			// Throws NameNotFoundException for a name the system does not know, which sends
			// control straight to the catch block.
			permissionInfo = packageManager.getPermissionInfo(permission, 0);
			permissionName = permissionInfo.name;
			// Null marks that no table row has matched yet; the test below relies on it.
			description = null;

			for (int i = 0; i < permissionDescriptions.length; i++) {
				// The prefix is stripped before comparing, so android.permission.read_sms becomes
				// read_sms and matches the READ_SMS row, while a name without the prefix is
				// compared whole.
				if (permissionDescriptions[i][0].equalsIgnoreCase(permissionName.replace("android.permission.", ""))) {
					description = permissionDescriptions[i][1];
					break;
				}
			}

			// If a match isn't found, get it from the API
			if (description == null) {
				// Fallback for names missing from the table; a permission that declares no
				// description gets None available.
				if (permissionInfo.loadDescription(packageManager) == null) {
					description = "None available";
				} else {
					description = permissionInfo.loadDescription(packageManager).toString();
				}
			}

			// Every resolved permission gets LOW, whichever table row or fallback supplied the
			// text.
			severity = Severity.LOW;
			note = "";
		} catch (PackageManager.NameNotFoundException e) {
			// Keeps the name as passed in, since no PermissionInfo was returned.
			permissionName = permission;
			description = "Unavailable";
			severity = Severity.INFO;
			note = "";
		}
	}
}
