/*
 * Robolectric tests of the start screen, the scanner menu and the contact screen. Main shows a
 * EULA dialog on first start. Accepting it writes the default settings, installs the signature
 * database and posts the tray notification. Cancelling it finishes Main and leaves all of these
 * untouched. The other tests press buttons and check the intent each one starts: the target class,
 * or the action and data for implicit intents.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.jalrotia.engine.AppTestBase;
import com.jalrotia.engine.activities.ContactJalrotia;
import com.jalrotia.engine.activities.LocatePackages;
import com.jalrotia.engine.activities.ReportViewer;
import com.jalrotia.lite.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainScreensTest extends AppTestBase {

	/**
	 * If this start shows no dialog, getLatestAlertDialog still returns the one from an earlier
	 * start; the accept test relies on this.
	 */
	private AlertDialog startWithEula() {
		Robolectric.buildActivity(Main.class).setup();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a dialog button; its listener runs from the main looper, as on a device. */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Unlike nextActivity it checks no class and may return null; getNextStartedActivity also
	 * consumes the intent.
	 */
	private Intent click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void firstStartShowsEula() throws Exception {
		AlertDialog eula = startWithEula();
		assertTrue(eula.isShowing());
		assertEquals("Jalrotia v1.0", shadowOf(eula).getTitle().toString());
		// The message must match the EULA asset byte for byte, decoded as UTF-8 and read relative
		// to the working directory.
		assertEquals(new String(Files.readAllBytes(Paths.get("src/main/assets/EULA")), "UTF-8"),
				shadowOf(eula).getMessage().toString());
	}

	@Test
	public void eulaOkWritesDefaultsInstallsDatabaseAndNotifies() {
		AlertDialog eula = startWithEula();
		press(eula, DialogInterface.BUTTON_POSITIVE);
		assertFalse(eula.isShowing());
		// eula_1 lives in the default preferences, while the other settings live in "config".
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("eula_1", false));
		SharedPreferences config = app.getSharedPreferences("config", 0);
		// Each default passed to getBoolean is the opposite of the expected value, so a key that
		// was never written fails the check.
		assertTrue(config.getBoolean("LoadOnBoot", false) && config.getBoolean("ScanOnInstall", false)
				&& config.getBoolean("ShowTrayIcon", false) && !config.getBoolean("Escalate", true));
		// The database is only checked for existing with some content, not for what it holds.
		assertTrue(new File(app.getFilesDir(), "scanner.sdb").length() > 0);
		// ShowTrayIcon was just set to true, so the notification is posted at once.
		assertEquals("Protection Enabled", notifications().get(0).tickerText);
		// Accepted: the next start shows no new EULA.
		startWithEula();
		assertSame(eula, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void eulaCancelClosesAppAndAcceptsNothing() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
		// Checks that keys are absent, not that they are false: cancel must write nothing.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("eula_1"));
		assertFalse(app.getSharedPreferences("config", 0).contains("ShowTrayIcon"));
		// No database file is created, and no notification appears.
		assertFalse(new File(app.getFilesDir(), "scanner.sdb").exists());
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void mainButtonsOpenTheirScreens() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(ScannerMain.class.getName(), click(main, R.id.bScanner).getComponent().getClassName());
		assertEquals(ReportViewer.class.getName(), click(main, R.id.bReports).getComponent().getClassName());
		assertEquals(Options.class.getName(), click(main, R.id.bOptions).getComponent().getClassName());
		assertEquals(ContactJalrotia.class.getName(),
				click(main, R.id.bContactSupport).getComponent().getClassName());
		// The premium button starts an implicit view intent for a store listing.
		Intent store = click(main, R.id.ibGoPremium);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.jalrotia.premium", store.getDataString());
		// No component is set, so the platform chooses which app handles it.
		assertNull(store.getComponent());
	}

	@Test
	public void fullScanReachesScanReceiverWhichOpensLocatePackages() {
		// The scanner must be loaded before Full Scan can be handled.
		startScanner();
		ScannerMain menu = Robolectric.buildActivity(ScannerMain.class).setup().get();
		menu.findViewById(R.id.bFullScan).performClick();
		// The broadcast reaches the scan receiver asynchronously, so the test polls through
		// waitFor until an activity start is queued.
		waitFor("locating screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		// The INTERACTIVE extra defaults to false here, so only an explicit true passes.
		assertTrue(nextActivity(LocatePackages.class).getBooleanExtra("INTERACTIVE", false));
	}

	@Test
	public void customScanAndTrustedAppsOpenTheirScreens() {
		// Two entries seeded in trusted_apps; the values are only placeholders for the keys.
		app.getSharedPreferences("trusted_apps", 0).edit().putString("com.example.a", "h1")
				.putString("com.example.b", "h2").commit();
		ScannerMain menu = Robolectric.buildActivity(ScannerMain.class).setup().get();
		assertEquals(CustomScan.class.getName(), click(menu, R.id.bCustomScan).getComponent().getClassName());
		Intent trusted = click(menu, R.id.bTrustedApps);
		assertEquals(RemovePackages.class.getName(), trusted.getComponent().getClassName());
		// Only the presence of SV is checked, not its value.
		assertTrue(trusted.hasExtra("SV"));
		// Compared as sets because the order of the stored keys is not fixed.
		assertEquals(new HashSet<>(Arrays.asList("com.example.a", "com.example.b")),
				new HashSet<>(trusted.getStringArrayListExtra("PACKAGES")));
	}

	@Test
	public void contactButtonsStartTheirIntents() {
		ContactJalrotia contact = Robolectric.buildActivity(ContactJalrotia.class).setup().get();
		// The share intent is checked for scheme and host prefix, and for a non-empty text query
		// parameter.
		Intent tweet = click(contact, R.id.bTweet);
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		assertTrue(tweet.getDataString().startsWith("https://www.example.com/share?"));
		assertFalse(tweet.getData().getQueryParameter("text").isEmpty());
		Intent mail = click(contact, R.id.bEmail);
		// Mail uses SENDTO with a mailto URI, so only mail apps can take it.
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@example.com", mail.getDataString());
		Intent site = click(contact, R.id.bWebsite);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("https://www.example.com/", site.getDataString());
	}
}
