/*
 * Holds the activity and the "eula_" key prefix used for the license check, reads the license text
 * from the "EULA" asset, and looks up the app's own PackageInfo, whose version code completes the
 * key. Errors are not propagated: a read failure yields an empty string, and a failed lookup
 * prints its stack trace and returns null.
 */
package firstrun;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public final class EulaHelper
{
    public String keyPrefix;
    public Activity activity;

    public EulaHelper(Activity context)
    {
        keyPrefix = "eula_";
        activity = context;
    }

    /**
     * Returns the EULA text as a <code>CharSequence</code>,
     * or an empty string if the EULA file cannot be read.
     * @param c An <code>Activity</code> used to get the assets.
     */
    public static CharSequence readEula(Activity c)
    {
        BufferedReader in = null;
        try
        {
            in = new BufferedReader(new InputStreamReader(c.getAssets().open("EULA")));
            String line;
            StringBuilder buffer = new StringBuilder();
            // Every line gets a trailing newline, so the text ends with one even if the asset did
            // not.
            while ((line = in.readLine()) != null)
                buffer.append(line).append('\n');
            // The builder itself is returned as the CharSequence, and the caller converts it with
            // toString.
            return buffer;
        }
        catch (IOException e)
        {
            return "";
        }
        finally
        {
            // Runs on both the normal and the exception path; in is still null if opening the
            // asset failed.
            closeQuietly(in);
        }
    }

    private static void closeQuietly(Closeable closeable)
    {
        if (closeable != null)
            try
            {
                closeable.close();
            }
            catch (IOException ignored){ }
    }

    public final PackageInfo getPackageInfo()
    {
        PackageInfo info = null;
        try
        {
            // GET_ACTIVITIES adds activity details to the result, although the caller shown reads
            // only versionCode and versionName.
            info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return info;
    }
}
