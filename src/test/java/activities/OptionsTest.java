/*
 * Robolectric tests of the Options screen, whose checkboxes write their values straight into the
 * "config" preferences. The tray box also posts or clears the status notification. Ticking the
 * superuser box first asks for confirmation. Allowing stores Escalate, stops ScannerService and
 * restarts it on a separate thread with root, while unticking the box stops and restarts it
 * without root. open sets escalateDelaySeconds to 0 so that restart arrives within waitFor's
 * limit.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;

import com.jalrotia.engine.AppTestBase;
import com.jalrotia.engine.scanner.RootChecker;
import com.jalrotia.engine.scanner.ScannerService;
import com.jalrotia.lite.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class OptionsTest extends AppTestBase {

	private SharedPreferences config() {
		return app.getSharedPreferences("config", 0);
	}

	private Options open() {
		Options options = Robolectric.buildActivity(Options.class).setup().get();
		// Set after setup but before any click, so the escalation thread reads the zero delay.
		options.escalateDelaySeconds = 0;
		return options;
	}

	/** Presses a dialog button; its listener runs from the main looper, as on a device. */
	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private CheckBox box(Options options, int id) {
		return (CheckBox) options.findViewById(id);
	}

	/** Waits for the escalation thread's restart and returns the service intent it asked for. */
	private Intent restartedService() {
		// peekNextStartedService leaves the intent queued; getNextStartedService then takes it.
		waitFor("scanner restart", () -> shadowOf(app).peekNextStartedService() != null);
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void boxesShowStoredValuesAndStoreNewOnes() {
		// The seeded values mix true and false, so both directions of a toggle are exercised.
		config().edit().putBoolean("LoadOnBoot", true).putBoolean("ScanOnInstall", false)
				.putBoolean("ScanUpdates", true).commit();
		Options options = open();
		int[] ids = { R.id.cbLoadAtBoot, R.id.cbScanOnInstall, R.id.cbScanUpdates };
		String[] keys = { "LoadOnBoot", "ScanOnInstall", "ScanUpdates" };
		for (int i = 0; i < ids.length; i++) {
			CheckBox cb = box(options, ids[i]);
			boolean stored = config().getBoolean(keys[i], false);
			assertEquals(keys[i], stored, cb.isChecked());
			cb.performClick();
			// The default is the old value, so a click that wrote nothing makes this read return
			// stored and fail.
			assertEquals(keys[i], !stored, config().getBoolean(keys[i], stored));
		}
	}

	@Test
	public void trayBoxPostsAndClearsNotification() {
		CheckBox tray = box(open(), R.id.cbShowTrayIcon);
		// With empty config the tray box starts unticked.
		assertFalse(tray.isChecked());
		tray.performClick();
		assertTrue(config().getBoolean("ShowTrayIcon", false));
		assertEquals("Protection Enabled", notifications().get(0).tickerText);
		tray.performClick();
		assertFalse(config().getBoolean("ShowTrayIcon", true));
		// Unticking removes the notification, not just the setting.
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void allowStoresEscalateStopsScannerAndRestartsItWithRoot() {
		// A running scanner is needed so there is a service for escalation to stop.
		startScanner();
		Options options = open();
		box(options, R.id.cbRunAsSuperuser).performClick();
		// Allow runs from the main looper, which press idles.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(config().getBoolean("Escalate", false));
		assertEquals(ScannerService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Intent restart = restartedService();
		// The restart intent is matched by action, not by component.
		assertEquals("com.jalrotia.engine.scanner.ScannerService", restart.getAction());
		// The restart with root leaves the static RootChecker.rooted set to true.
		assertTrue(RootChecker.rooted);
		assertTrue(box(options, R.id.cbRunAsSuperuser).isChecked());
	}

	@Test
	public void denyLeavesEscalationOffAndBoxUsable() {
		Options options = open();
		CheckBox su = box(options, R.id.cbRunAsSuperuser);
		su.performClick();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		press(first, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(su.isChecked());
		assertFalse(config().getBoolean("Escalate", true));
		// Deny neither stops nor starts the service.
		assertNull(shadowOf(app).getNextStoppedService());
		assertNull(shadowOf(app).getNextStartedService());
		// The box still asks again when ticked.
		su.performClick();
		// A new dialog proves the second tick asked again instead of reusing the first answer.
		assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void untickingTurnsEscalationOffAndRestartsWithoutRoot() {
		startScanner();
		// Escalate is stored before the screen opens, so the box starts ticked.
		config().edit().putBoolean("Escalate", true).commit();
		Options options = open();
		CheckBox su = box(options, R.id.cbRunAsSuperuser);
		assertTrue(su.isChecked());
		// Unticking shows no dialog; it writes Escalate false and restarts the scanner straight
		// away.
		su.performClick();
		assertFalse(config().getBoolean("Escalate", true));
		assertEquals(ScannerService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		restartedService();
		assertFalse(RootChecker.rooted);
	}
}
