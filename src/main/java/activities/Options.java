/*
 * Settings screen with two tabs whose checkboxes mirror booleans in the "config" preferences file.
 * Each box is set from its stored value, defaulting to false, before its listener is attached. The
 * superuser checkbox carries a prepared Allow/Deny dialog builder as its tag. applyEscalate stores
 * the chosen value, calls ScannerService.shutdown and starts EscalateDelayThread with
 * escalateDelaySeconds converted to milliseconds.
 */
package activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalrotia.engine.scanner.ScannerService;
import com.jalrotia.lite.R;

public class Options extends Activity
{
	SharedPreferences prefs = null;
	TextView statusText = null;
	
	/* ***************************************************************
	 * Main Life cycle
	 * ***************************************************************/
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.options);
        
        TabHost tabs = (TabHost)findViewById(R.id.tabHost);
        // setup() must be called before tabs are added when the TabHost is obtained through
        // findViewById.
        tabs.setup();

        TabHost.TabSpec tab1 = tabs.newTabSpec("General");
        tab1.setIndicator("General");
        tab1.setContent(R.id.tabGeneral);

        TabHost.TabSpec tab2 = tabs.newTabSpec("Scanner");
        tab2.setIndicator("Scanner");
        tab2.setContent(R.id.tabScanner);
        
        // This is the same "config" file that EulaAcceptListener fills with defaults when the
        // license is accepted.
        this.prefs = this.getSharedPreferences("config", Context.MODE_PRIVATE);
        
        CheckBox cbLoadOnBoot = (CheckBox) findViewById(R.id.cbLoadAtBoot);
        boolean isLoadOnBoot = this.prefs.getBoolean("LoadOnBoot", false);
        // Set before the listener is attached, so restoring the saved value does not trigger the
        // listener.
        cbLoadOnBoot.setChecked(isLoadOnBoot);
        cbLoadOnBoot.setOnCheckedChangeListener(new LoadOnBootListener(this));

        CheckBox cbScanOnInstall = (CheckBox) findViewById(R.id.cbScanOnInstall);
        boolean isScanOnInstall = this.prefs.getBoolean("ScanOnInstall", false);
        cbScanOnInstall.setChecked(isScanOnInstall);
        cbScanOnInstall.setOnCheckedChangeListener(new ScanOnInstallListener(this));
        
        CheckBox scanOnUpdates = (CheckBox) findViewById(R.id.cbScanUpdates);
        scanOnUpdates.setChecked(this.prefs.getBoolean("ScanUpdates", false));
        scanOnUpdates.setOnCheckedChangeListener(new ScanUpdatesListener(this));
        
        CheckBox showTrayIcon = (CheckBox) findViewById(R.id.cbShowTrayIcon);
        showTrayIcon.setChecked(this.prefs.getBoolean("ShowTrayIcon", false));
        showTrayIcon.setOnCheckedChangeListener(new ShowTrayIconListener(this));

        // The dialog is only built here, not shown; the superuser checkbox below keeps the builder
        // as its tag.
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("Running with higher privleges");
        
        b.setMessage("Enabling this option allows Jalrotia to use higher privileges available on jail broken phones. Utilizing these privileges we can scan the entire system instead of only public packages. This functionality has been verified to work with the z4root and Superuser. Do you want to allow Jalrotia these higher privileges so it can scan more effectively?");
        b.setIcon(R.drawable.app_icon);
        b.setPositiveButton("Allow", new EscalateAllowListener(this));
        b.setNegativeButton("Deny", new EscalateDenyListener(this));
        
        CheckBox cbRunAsSuperuser = (CheckBox)findViewById(R.id.cbRunAsSuperuser);
        cbRunAsSuperuser.setChecked(this.prefs.getBoolean("Escalate", false));
        // The tag lets code that holds only the checkbox reach this builder.
        cbRunAsSuperuser.setTag(b);
        cbRunAsSuperuser.setOnCheckedChangeListener(new RunAsSuperuserListener(this));
        
        // Tabs are added after their content is wired; General is added first and so is the tab
        // shown at start.
        tabs.addTab(tab1);
        tabs.addTab(tab2);

    }

    /* ***************************************************************
     * Support functions
     * ***************************************************************/
    
    int escalateDelaySeconds = 3;
    boolean pendingEscalate = false;

    // Stores the escalation choice, shuts the scanner service down and
    // starts the follow-up thread after escalateDelaySeconds.
    static void applyEscalate(Options options, boolean escalate)
    {
        // commit() writes synchronously, so the new value is stored before the service is shut
        // down.
        options.prefs.edit().putBoolean("Escalate", escalate).commit();
        ScannerService.shutdown();
        // Example: with escalateDelaySeconds at 3, the thread receives 3000.
        new EscalateDelayThread(options, options.escalateDelaySeconds * 1000).start();
    }
}
