/*
 * Handles the accept button of the license dialog. It stores true under the version-specific key
 * given by the creator and dismisses the dialog. It then writes six default booleans to the
 * "config" preferences file, calls ScannerDbInstaller.copyScannerDatabase, and posts a
 * notification through NotificationHelper. The key and its preferences come from the constructor,
 * while the activity used for the remaining steps comes from the EulaHelper.
 */
package firstrun;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.jalrotia.engine.ScannerDbInstaller;
import com.jalrotia.engine.report.NotificationHelper;
import com.jalrotia.lite.R;

/**
 * An <code>OnClickListener</code> that saves that the user has
 * accepted the EULA, so that the EULA can be skipped the next time
 * the user opens the application, and writes the default configuration.
 */
public final class EulaAcceptListener implements DialogInterface.OnClickListener
{
    private final SharedPreferences prefs;
    private final String prefKey;
    final EulaHelper helper;

    public EulaAcceptListener(EulaHelper helper, SharedPreferences prefs, String prefKey)
    {
        this.helper = helper;
        this.prefs = prefs;
        this.prefKey = prefKey;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putBoolean(this.prefKey, true);
	    // Committed first, so the shown flag is already stored if a later step throws.
	    editor.commit();
	    dialog.dismiss();

	    // This local prefs shadows the field: from here it refers to the "config" file, not the
	    // one holding the license flag.
	    SharedPreferences prefs = helper.activity.getSharedPreferences("config", Context.MODE_PRIVATE);
        // Each default is committed separately; Options reads these same keys with false as the
        // fallback.
        prefs.edit().putBoolean("LoadOnBoot", true).commit();
        prefs.edit().putBoolean("ScanOnInstall", true).commit();
        prefs.edit().putBoolean("Escalate", false).commit();
        prefs.edit().putBoolean("HideScanProgress", true).commit();
        prefs.edit().putBoolean("ShowTrayIcon", true).commit();
        prefs.edit().putBoolean("DisableNotifications", false).commit();

        ScannerDbInstaller.copyScannerDatabase(helper.activity);

        NotificationHelper.notify(helper.activity,
                                  "Protection Enabled",
                                  "Currently protecting",
                                  NotificationHelper.mainType,
                                  null,
                                  false,
                                  R.drawable.status_bar);
	}
}
