package welbero.captainbd.constants;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The app list and the times of the last offers, kept in one preferences file; times are whole
 * hours since the epoch.
 */
public class NotificationAppConstants
{
	private static final String PREFERENCES = "new_app_preference";
	private static final String APP_LIST_KEY = "new_app_list";

	private static SharedPreferences getPreferences (Context context)
	{
		return context.getSharedPreferences (PREFERENCES, Context.MODE_PRIVATE);
	}

	public static long getCurrentTimeValue ()
	{
		// Whole hours since the epoch. For example, 7,200,000 ms gives 2. Stored times use the
		// same unit.
		return System.currentTimeMillis () / (60 * 60 * 1000);
	}

	public static long getNewAppDialogValue (Context context, String key)
	{
		// 0 when nothing is stored under key, that is, never answered.
		return getPreferences (context).getLong (key, 0);
	}

	/**
	 * Either answer records the current time, which starts the wait before the next offer.
	 */
	public static void setNewAppDialogValue (Context context, String key, boolean accepted)
	{
		// apply() writes in the background, but the new value is readable at once.
		getPreferences (context).edit ().putLong (key, getCurrentTimeValue ()).apply ();
	}

	public static String getNewAppListStrings (Context context)
	{
		// Null until a list has been stored.
		return getPreferences (context).getString (APP_LIST_KEY, null);
	}

	public static void setNewAppListStrings (Context context, String appList)
	{
		getPreferences (context).edit ().putString (APP_LIST_KEY, appList).apply ();
	}

	public static boolean isPackageExisted (Context context, String packageName)
	{
		try
		{
			// Only whether the package exists matters. Flags 0 asks for no extra info.
			context.getPackageManager ().getPackageInfo (packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
