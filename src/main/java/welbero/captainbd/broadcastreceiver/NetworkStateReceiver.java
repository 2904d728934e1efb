/*
 * Broadcast receiver that, when triggered while a network is connected, downloads a list of
 * promoted apps in the background and posts a notification for one app that is not installed.
 * AppListDownloadTask fetches the JSON, which fetchAppList also stores through
 * NotificationAppConstants for the dialog of BaseActivity. It then applies the same time check and
 * priority-weighted pick as that dialog, but under its own preference key. After notifying, it
 * sends a broadcast whose action comes from a string resource.
 */
package welbero.captainbd.broadcastreceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import welbero.captainbd.R;
import welbero.captainbd.constants.NotificationAppConstants;
import welbero.captainbd.model.NotifiableApp;

public class NetworkStateReceiver extends BroadcastReceiver
{
	final String tag = "NetworkReceiver";

	@Override
	public void onReceive (final Context context, Intent intent)
	{//download json and show notification in background
		Log.d (tag, "network state changed");
		if (!isNetworkAvailable (context))
			Log.d (tag, "Network not available");
		else
		{
			// onReceive runs on the main thread, where network access is not allowed, so the work
			// moves to an AsyncTask that can outlive this call.
			new AppListDownloadTask (context).execute ();
		}
	}

	private JSONObject fetchAppList (Context context) throws IOException, JSONException
	{
		URL url = new URL ("https://apps.example/islamic-apps/apps.json");
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection ();
		Log.d (tag, "setting up connection");
		InputStream in = urlConnection.getInputStream ();
		// Each line is appended with a newline, so the stored text ends with one.
		String result = "";
		BufferedReader reader = new BufferedReader (new InputStreamReader (in));
		try
		{
			String line;
			while ((line = reader.readLine ()) != null)
			{
				result += line + "\n";
				Log.i (tag, line);
			}
		} finally
		{
			// The finally block closes the reader and disconnects even when reading fails partway.
			reader.close ();
			urlConnection.disconnect ();
		}

		// The raw text is stored before it is parsed, so a body that fails to parse still replaces
		// the stored list.
		NotificationAppConstants.setNewAppListStrings (context, result);
		return new JSONObject (result);
	}

	private void showNotification (Context context, NotifiableApp app)
	{
		Log.d (tag, "Showing notification for: " + app.appName);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification ();
		notification.when = System.currentTimeMillis ();
		notification.tickerText = app.description;

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
		Intent notificationIntent = new Intent (Intent.ACTION_VIEW, Uri.parse (app.downloadUrl));
		PendingIntent contentIntent = PendingIntent.getActivity (context, 0, notificationIntent, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder (context).setContentIntent (contentIntent)
																					 .setLargeIcon (BitmapFactory.decodeResource (context.getResources (), R.drawable.notification_icon))
																					 .setSmallIcon (R.drawable.notification_icon)
																					 .setAutoCancel (true)
																					 .setContentTitle (app.header)
																					 .setContentText (app.description);

		// A fixed id means each new notification replaces the previous one from this receiver
		// instead of adding another.
		notificationManager.notify (83, builder.build ());

	}

	private boolean isNetworkAvailable (Context context)
	{
		ConnectivityManager connectivityManager
				= (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo ();
		// False when there is no active network, or when one exists but is not connected yet, for
		// example while it is still connecting.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected ();
	}

	class AppListDownloadTask extends AsyncTask<Void, Void, Void>
	{
		Context context;

		public AppListDownloadTask (Context context)
		{
			this.context = context;
		}

		@Override
		protected Void doInBackground (Void... params)
		{
			return downloadAndNotify (params);
		}


		protected Void downloadAndNotify (Void... params)
		{

			try
			{
				Log.d (tag, "Downloading app list");

				ArrayList<NotifiableApp> outerList = new ArrayList<> ();
				JSONObject json = fetchAppList (context);
				// The download and the storing happen before this check, so the saved list is
				// refreshed even when no notification is due.
				long timeDif = NotificationAppConstants.getCurrentTimeValue () - NotificationAppConstants.getNewAppDialogValue (context, "new_app_dialog_notification_key");
				if (Math.abs (timeDif) > 12)
				{
					Log.d (tag, "All set...");
					JSONArray array = json.getJSONArray ("apps");

					int sum = 0;
					for (int i = 0; i < array.length (); i++)
					{
						JSONObject obj = array.getJSONObject (i);
						String url = obj.getString ("downloadUrl");
						// Unlike the dialog code, there is no catch for each entry: one malformed
						// entry throws out of the loop, and the outer catch ends the whole run
						// without a notification.
						String package_name = url.split ("=")[1];
						if (NotificationAppConstants.isPackageExisted (context, package_name))
							continue;
						NotifiableApp app = new NotifiableApp ();

						app.appName = obj.getString ("name");
						app.header = obj.getString ("header");
						app.description = obj.getString ("description");
						app.downloadUrl = obj.getString ("downloadUrl");
						app.iconUrl = obj.getString ("iconUrl");
						app.priority = obj.getInt ("priority");
						outerList.add (app);
						sum += app.priority;
						Log.d (tag, "built app: " + app.appName);
					}

					Random rand = new Random ();

					// Same weighted pick as in BaseActivity; if every app is installed, sum is 0,
					// nextInt throws and nothing is shown.
					int randomNum = rand.nextInt (sum);

					int inc = 0;
					for (int i = 0; i < outerList.size (); i++)
					{
						if ((randomNum < inc + outerList.get (i).priority))
						{


							NetworkStateReceiver.this.showNotification (context, outerList.get (i));
							// Tells receivers that a notification was posted; its action string is
							// read from resources.
							Intent broadcastIntent = new Intent (context.getResources ().getString (R.string.notification_intent));
							context.sendBroadcast (broadcastIntent);
							// Only the first matching app is notified on each run.
							break;

						}
						inc += outerList.get (i).priority;
					}
				}

			} catch (Exception e)
			{
				e.printStackTrace ();
			}
			return null;
		}


	}
}
