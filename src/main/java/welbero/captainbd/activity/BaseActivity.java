/*
 * Activity base that adds an exit confirmation and a dialog promoting one app that is not
 * installed yet, chosen at random with weights. loadAppInstallDialog starts NewAppLoadTask, which
 * on a background thread reads the app list string that NetworkStateReceiver saves, drops
 * installed packages and picks one entry with probability proportional to its priority. Back on
 * the UI thread it shows a dialog whose icon ImageLoadTask fetches separately. Each button stores
 * a value under the preference key that loadNewApp compares with the current time value to limit
 * how often the dialog appears.
 */
package welbero.captainbd.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import welbero.captainbd.R;
import welbero.captainbd.constants.NotificationAppConstants;
import welbero.captainbd.model.NotifiableApp;

public class BaseActivity extends AdmobActivity
{


	public void loadAppInstallDialog () throws JSONException
	{
		// Runs in the background; the dialog appears later, or not at all when no entry qualifies.
		new NewAppLoadTask (this).execute ();
	}

	/**
	 * Replaces the back handling of AdmobActivity: back does not finish the activity but asks
	 * first, and the dialog cannot be dismissed with back. Only the positive button calls finish,
	 * after which onDestroy clears the ad handlers.
	 */
	@Override
	public void onBackPressed ()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder (this);
		builder.setMessage (getResources ().getString (R.string.close_msg))
						.setCancelable (false)
						.setPositiveButton (getResources ().getString (R.string.yes), new DialogInterface.OnClickListener ()
						{
							public void onClick (DialogInterface dialog, int id)
							{
								BaseActivity.this.finish ();
							}
						})
						.setNegativeButton (getResources ().getString (R.string.no), new DialogInterface.OnClickListener ()
						{
							public void onClick (DialogInterface dialog, int id)
							{
								// the dialog closes by itself
							}
						});
		AlertDialog alert = builder.create ();
		alert.show ();
	}

	/**
	 * Downloads one image on a background thread and puts it on the given view; only urls[0] is
	 * used.
	 */
	class ImageLoadTask extends AsyncTask<String, Void, Bitmap>
	{

		ImageView imageView;

		public ImageLoadTask (ImageView imageView)
		{
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground (String... urls)
		{

			String url = urls[0];

			Bitmap bitMap = null;
			try
			{
				InputStream in = new URL (url).openStream ();
				bitMap = BitmapFactory.decodeStream (in);
				in.close ();

			} catch (Exception e)
			{
				Log.e ("Error", e.getMessage ());
				e.printStackTrace ();
			}
			// Null when opening or decoding the stream fails, in which case onPostExecute leaves
			// the view without an image.
			return bitMap;

		}

		@Override
		protected void onPostExecute (Bitmap bmp)
		{
			showBitmap (bmp);
		}

		protected void showBitmap (Bitmap bmp)
		{
			imageView.setImageBitmap (bmp);

		}

	}

	class NewAppLoadTask extends AsyncTask<Void, Void, NotifiableApp>
	{
		BaseActivity activity;

		public NewAppLoadTask (BaseActivity activity)
		{
			this.activity = activity;
		}

		@Override
		protected NotifiableApp doInBackground (Void... params)
		{
			return loadNewApp (params);
		}

		@Override
		protected void onPostExecute (NotifiableApp app)
		{
			showNewAppDialog (app);
		}

		protected NotifiableApp loadNewApp (Void... params)
		{
			try
			{
				// Goes on only when the current time value and the stored dialog value differ by
				// more than 12 in either direction, which limits how often the dialog can appear.
				long timeDif = NotificationAppConstants.getCurrentTimeValue () - NotificationAppConstants.getNewAppDialogValue (activity, "new_app_dialog_record_key");
				if (Math.abs (timeDif) > 12)
				{

					String jsonStr = NotificationAppConstants.getNewAppListStrings (activity);
					if (jsonStr != null)
					{

						ArrayList<NotifiableApp> outerList = new ArrayList<> ();
						JSONObject json = new JSONObject (jsonStr);
						JSONArray array = json.getJSONArray ("apps");
						int sum = 0;
						for (int i = 0; i < array.length (); i++)
						{
							try
							{
								JSONObject obj = array.getJSONObject (i);
								String url = obj.getString ("downloadUrl");
								// The package name is the segment after the first '=' in the
								// download URL; a URL with no '=' throws here, and the inner catch
								// skips that entry.
								String package_name = url.split ("=")[1];
								if (NotificationAppConstants.isPackageExisted (activity, package_name))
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

							} catch (Exception e)
							{
								// A malformed entry is dropped without affecting the other
								// entries.
								continue;
							}
						}
						Random rand = new Random ();

						// Weighted pick: with priorities 3, 1 and 6 (sum 10), numbers 0 to 2 pick
						// the first entry, 3 picks the second and 4 to 9 pick the third. If every
						// entry was skipped, sum is 0, nextInt throws and the outer catch returns
						// null.
						int randomNum = rand.nextInt (sum);

						int inc = 0;
						for (int i = 0; i < outerList.size (); i++)
						{
							if ((randomNum < inc + outerList.get (i).priority))
							{

								return outerList.get (i);

							}
							inc += outerList.get (i).priority;
						}
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace ();
			}
			return null;
		}

		/**
		 * Runs on the UI thread with the result of loadNewApp; for null nothing is shown.
		 */
		protected void showNewAppDialog (NotifiableApp app)
		{
			super.onPostExecute (app);

			if (app != null)
			{
				final Dialog dialog = new Dialog (activity);
				dialog.setContentView (R.layout.dialog_new_app);
				dialog.setTitle ("Featured Picks");
				String message = "\u09ac\u09b0\u09cd\u09a4\u09ae\u09be\u09a8\u09c7 \u098f\u09a8\u09cd\u09a1\u09cd\u09b0\u09df\u09c7\u09a1 \u09b8\u09cd\u099f\u09cb\u09b0\u09c7\u09b0 \u099c\u09a8\u09aa\u09cd\u09b0\u09bf\u09df \u098f\u0995\u099f\u09bf \u098f\u09aa\u0964\n\u0986\u09aa\u09a8\u09be\u09b0 \u09ae\u09cb\u09ac\u09be\u0987\u09b2\u09c7 \u098f\u09aa\u099f\u09bf \u09ab\u09cd\u09b0\u09c0 \u09a1\u09be\u0989\u09a8\u09b2\u09cb\u09a1 \u0995\u09b0\u09a4\u09c7 \u099a\u09be\u09a8?";
				((TextView) dialog.findViewById (R.id.message)).setText (message);
				ImageView icon = (ImageView) dialog.findViewById (R.id.icon);
				//load bitmap with asyncTask and set
				new ImageLoadTask (icon).execute (app.iconUrl);

				((TextView) dialog.findViewById (R.id.description)).setText (app.description);
				dialog.findViewById (R.id.btn_yes).setOnClickListener (new View.OnClickListener ()
				{
					public void onClick (View v)
					{
						// Stores the choice under the key that loadNewApp reads, then opens the
						// download URL through an ACTION_VIEW intent.
						NotificationAppConstants.setNewAppDialogValue (activity, "new_app_dialog_record_key", true);
						dialog.dismiss ();
						Intent intent = new Intent (Intent.ACTION_VIEW, Uri.parse (app.downloadUrl));
						activity.startActivity (intent);

					}
				});
				dialog.findViewById (R.id.btn_cancel).setOnClickListener (new View.OnClickListener ()
				{
					public void onClick (View v)
					{
						NotificationAppConstants.setNewAppDialogValue (activity, "new_app_dialog_record_key", false);
						dialog.dismiss ();

					}
				});
				// Not cancelable, so the user can leave only through the two buttons, and each of
				// them stores a value.
				dialog.setCancelable (false);
				dialog.show ();

			}
		}

	}

}
