package com.jalrotia.engine.report;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalrotia.engine.activities.DisplayReport;

/**
 * Helper class which generates and updates notifications in the notification bar
 * @see Notification
 */
public final class NotificationHelper 
{
	/**
	 * Fetched lazily by whichever of updateTray or notify runs first and kept for the process
	 * lifetime.
	 */
	private static NotificationManager manager = null;
	/**
	 * Stays null until registerActivities succeeds; notify then falls back to the package launch
	 * intent.
	 */
	private static Class mainActivity = null;
	private static Class reportActivity = null;
	/**
	 * Type codes accepted by notify; any other value logs a stack trace and posts nothing.
	 */
	public static int mainType = 1;
	public static int reportType = 2;
	private static android.app.Notification notification;
	private static PendingIntent pendingIntent;
	
	/**
	 * Attempts to cleanup leftover notifications during startup
	 * @param ctx Calling Context
	 * @see Context
	 */
	public static void updateTray(Context ctx) {
		// Same lazy lookup as in notify, so either method can be called first.
		if (manager == null)
			manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	
		SharedPreferences settings = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
		// The setting defaults to off, so a missing preference clears every notification this app
		// posted.
		if (!settings.getBoolean("ShowTrayIcon", false))
			manager.cancelAll();
	}
	
	/**
	 * Safely updates / disposes of a status bar notification depending on current settings
	 * @param ctx Calling Context
	 * @param title Title
	 * @param text Notification Body
	 * @param type Specified Activity Class
	 * @param key Report Path (if available)
	 * @param iconAnimate Animated icon request
	 * @param icon Icon resource
	 * @see Context
	 */
	public static void notify(Context ctx, String title, String text, int type, String key, Boolean iconAnimate, int icon) {
		// Calls to notify are not synchronized, so concurrent first calls may each look up the
		// service.
		if (manager == null)
			manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Class actToLaunch = null;
		if (type == mainType)
			actToLaunch = mainActivity;
		else if (type == reportType)
			actToLaunch = reportActivity;
		else
		{
			// The exception is thrown only to print a stack trace; callers see a silent return.
			try
			{
				throw new Exception("Invalid notification type specified!");
			} catch (Exception e) {e.printStackTrace();};
			return;
		}

		SharedPreferences settings = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
		// With the tray icon disabled, every call clears all notifications instead of posting one.
		if (!settings.getBoolean("ShowTrayIcon", false))
			manager.cancelAll();
		else
		{		
			// set when the notification was fired up
			notification = new android.app.Notification(icon, title, System.currentTimeMillis());
			
			// make the notification ongoing (ONLY for persistant 'Service Running' notifications)
			notification.flags = android.app.Notification.FLAG_ONGOING_EVENT;
			
			// keep the notification from being cleared
			notification.flags = notification.flags | android.app.Notification.FLAG_NO_CLEAR;
			
			// The branch depends on mainActivity alone, so a report notification also opens the
			// launcher when nothing was registered.
			if (mainActivity == null)
			{
				Intent intent = new Intent(Intent.ACTION_MAIN);
				// getLaunchIntentForPackage can return null when the package has no launcher
				// activity, and the next line would then fail.
				Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
				launch.addCategory(Intent.CATEGORY_LAUNCHER);
				pendingIntent = PendingIntent.getActivity(ctx, 1, launch, 0);
			}
			else
			{
				Intent intent = new Intent(ctx, actToLaunch);
				// The report path is attached only for DisplayReport, under the extra key "RPT".
				if (key != null) 
					if (actToLaunch == DisplayReport.class) 
						intent.putExtra("RPT", key);
				// Request code 1 matches the existing PendingIntent, whose extras are updated to
				// this report's.
				pendingIntent = PendingIntent.getActivity(ctx, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			
			if (iconAnimate)
			{
				// nothing is done for animated icons
			}
			// The title passed in is only ticker text here; the expanded view always shows
			// "Jalrotia".
			notification.setLatestEventInfo(ctx, "Jalrotia", text, pendingIntent);

			// Fixed id 2 means each call replaces the previous notification rather than stacking.
			manager.notify(2, notification);
		}
	}
	
	/**
	 * Registers the main and secondary activities
	 * @param main Activity launched for main notifications
	 * @param secondary Activity launched for report notifications
	 * @see Class
	 */
	public static void registerActivities(Class main, Class secondary)
	{
		// Both classes are needed; a partial registration is rejected and earlier values are kept.
		if (main == null || secondary == null) {
			try
			{
				throw new Exception("Invalid activity supplied during registration!");
			} catch (Exception e) {e.printStackTrace();};
			return;
		}
		
		mainActivity = main;
		reportActivity = secondary;
		return;
	}		
}
