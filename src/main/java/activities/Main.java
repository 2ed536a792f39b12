/*
 * Entry screen. On creation it shows a license dialog once per app version, then sets up logging
 * and notification registration, loads the main layout, and attaches listeners, each constructed
 * with this activity, to five buttons. It then calls Bootstrapper.initialize with the application
 * context. The shown flag is a boolean in the default shared preferences, under a key built from
 * EulaHelper.keyPrefix and the version code, so a new version code brings the dialog back.
 * EulaAcceptListener records the flag and EulaDeclineListener finishes the activity.
 */
package activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.jalrotia.engine.activities.ReportViewer;
import com.jalrotia.engine.receivers.Bootstrapper;
import com.jalrotia.engine.receivers.PackageAddedReceiver;
import com.jalrotia.engine.report.NotificationHelper;
import com.jalrotia.lite.R;

import firstrun.EulaAcceptListener;
import firstrun.EulaDeclineListener;
import firstrun.EulaHelper;
import com.jalrotia.engine.Logger;

public class Main extends Activity
{
	Button scannerButton, reportsButton, optionsButton, supportButton;
	PackageAddedReceiver rx = new PackageAddedReceiver();

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);
        // Requested before setContentView further down, as window features must be.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // EULA prompt
        final EulaHelper eulaHelper = new EulaHelper(this);
        PackageInfo versionInfo = eulaHelper.getPackageInfo();
        // Example: with prefix "eula_" and version code 7, the key is "eula_7".
        final String eulaKey = eulaHelper.keyPrefix + versionInfo.versionCode;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(eulaHelper.activity);
        boolean hasBeenShown = prefs.getBoolean(eulaKey, false);
        // The dialog does not block, so the setup below runs before the user answers.
        if (!hasBeenShown)
        {
            String title = eulaHelper.activity.getString(R.string.app_name) + " v" + versionInfo.versionName;
            
            DialogInterface.OnClickListener buttonListener =
                new EulaAcceptListener(eulaHelper, prefs, eulaKey);

            // Display the EULA
            String EULA = EulaHelper.readEula(eulaHelper.activity).toString();
            AlertDialog.Builder builder = new AlertDialog.Builder(eulaHelper.activity)
                .setTitle(title)
                .setMessage(EULA)
                .setPositiveButton(android.R.string.ok, buttonListener)
                .setNegativeButton(android.R.string.cancel, new EulaDeclineListener(eulaHelper));
            builder.create().show();
        }
                
        NotificationHelper.registerActivities(Main.class, ReportViewer.class);
        // Initialised before the log call at the end of onCreate uses it.
        Logger.init("jalrotia.log", this.getApplicationContext());
        this.setContentView(R.layout.main);
        
        this.scannerButton = (Button)findViewById(R.id.bScanner);
        this.scannerButton.setOnClickListener(new ScannerButtonListener(this));
        
        this.reportsButton = (Button)findViewById(R.id.bReports);
        this.reportsButton.setOnClickListener(new ReportsButtonListener(this));
        
        this.optionsButton = (Button)findViewById(R.id.bOptions);
        this.optionsButton.setOnClickListener(new OptionsButtonListener(this));
        
        this.supportButton = (Button)findViewById(R.id.bContactSupport);
        this.supportButton.setOnClickListener(new ContactSupportListener(this));
        
        ImageButton premiumButton = (ImageButton)findViewById(R.id.ibGoPremium);
        premiumButton.setOnClickListener(new GoPremiumListener(this));
        
        Bootstrapper.initialize(this.getApplicationContext());
        
        Logger.log("EVENT", "Jalrotia Started");
    }
}
