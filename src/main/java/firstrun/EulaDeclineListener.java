/*
 * Declining the license dialog finishes the activity held by the EulaHelper, closing the screen
 * that showed the dialog.
 */
package firstrun;

import android.content.DialogInterface;

/**
 * An <code>OnClickListener</code> that finishes an <code>Activity</code>.
 */
public final class EulaDeclineListener implements DialogInterface.OnClickListener
{
    final EulaHelper helper;

    public EulaDeclineListener(EulaHelper helper) { this.helper = helper; }

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
	    helper.activity.finish();
	}

}
