import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import activities.Main;

import com.jalrotia.engine.scanner.ScannerService;
import com.jalrotia.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: launches the app under Robolectric as Android's launcher would, prints what the main
 * screen shows, then starts the service that the app asked for and prints the signature keys it
 * loaded. Run by name only: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		// setup() runs create, start and resume, so the first-run dialog is already shown.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Dialog: " + shadowOf(eula).getTitle());
		for (int id : new int[] { R.id.bScanner, R.id.bReports, R.id.bOptions, R.id.bContactSupport })
			System.out.println("Button: " + ((Button) main.findViewById(id)).getText());

		// The service Intent the app asked for while starting.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Flags 0, start id 1.
		Robolectric.buildService(ScannerService.class, service).create().startCommand(0, 1);
		// Waits at most 100 × 100 ms = 10 s. Idling the main looper lets posted work run, so the
		// count can rise.
		for (int i = 0; i < 100 && ScannerService.signatureCount == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Signature keys loaded: " + ScannerService.signatureCount);
	}
}
