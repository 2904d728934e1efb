/*
 * Base activity that shows a banner ad and schedules interstitial ads on timers. Subclasses call
 * initAdvert after their layout is set, since it looks the banner view up by id, and onCreate must
 * have run first so both handlers exist. loadAdView hides the banner until it loads, then after a
 * clamped delay starts a self-rescheduling chain through loadIntAdCircular, which calls loadIntAd
 * when allowed. The instance flag paused, set by the lifecycle callbacks, and the static flag
 * adShown decide whether an interstitial is loaded or shown.
 */
package welbero.captainbd.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobActivity extends AppCompatActivity
{
	protected AdView adView;
	protected AdRequest adRequest;
	protected Handler loadHandler;
	protected Handler circularHandler;
	protected boolean paused = false;
	/**
	 * Static, so one value is shared by every instance of this activity and its subclasses;
	 * onCreate resets it to false.
	 */
	protected static boolean adShown = false;
	/**
	 * Reads the persisted load counter, 0 when it was never written; the Context argument is not
	 * used.
	 */
	public static int getAdClickValue (Context ct, SharedPreferences sp)
	{

		return sp.getInt("int_ad_show_time", 0);
	}

	public static void setAdClickValue (Context ct, SharedPreferences sp, int value)
	{
		// apply() writes in the background, so this returns before the value reaches disk.
		sp.edit().putInt("int_ad_show_time", value).apply();
	}
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		adShown = false;
		loadHandler = new Handler ();
		circularHandler = new Handler ();
	}

	public void initAdvert (int view_id, int caunit_id, final int ad_click_frequency, final int click_check_pause_time)
	{
		adView = (AdView) findViewById (view_id);


		loadAdView (getString (caunit_id), ad_click_frequency, click_check_pause_time);


	}

	protected void loadAdView (final String adUnitId, final int ad_click_frequency, final int click_check_pause_time)
	{


		adRequest = new AdRequest.Builder ().build ();
		adView.setAdListener (new AdListener ()
		{

			@Override
			public void onAdClosed ()
			{
				super.onAdClosed ();
			}

			@Override
			public void onAdFailedToLoad (int i)
			{
				super.onAdFailedToLoad (i);


			}

			@Override
			public void onAdLeftApplication ()
			{
				super.onAdLeftApplication ();
			}

			@Override
			public void onAdOpened ()
			{
				super.onAdOpened ();
			}

			@Override
			public void onAdLoaded ()
			{

				adView.setVisibility (View.VISIBLE);
				super.onAdLoaded ();
			}


		});
		// The banner stays hidden until onAdLoaded makes it visible, so no empty space shows while
		// loading or after a failed load.
		adView.setVisibility (View.GONE);
		adView.loadAd (adRequest);

		//show an interstitial right away only once every ad_click_frequency loads
		final int c_val = getAdClickValue (AdmobActivity.this, getSharedPreferences ("ad_preference", Context.MODE_PRIVATE));
		// Delays outside 4000 to 12000 ms fall back to 7000 ms: 3000 becomes 7000, while 9000
		// stays 9000.
		final int move_ad_show_at = (click_check_pause_time < 4000 || click_check_pause_time > 12000) ? 7000 : click_check_pause_time;
		if (loadHandler != null)
		{
			loadHandler.postDelayed (new Runnable ()
			{
				@Override
				public void run ()
				{
					// loadNow is true only when c_val % ad_click_frequency equals
					// ad_click_frequency - 1; with frequency 3, stored counts 2, 5, 8 and so on
					// qualify. The circular chain starts either way.
					loadIntAdCircular (adRequest, adUnitId, click_check_pause_time, ((c_val % ad_click_frequency) == (ad_click_frequency - 1)));

				}
			}, move_ad_show_at);
			// The counter is bumped at once, not when the runnable fires, so it counts calls to
			// this method.
			setAdClickValue (AdmobActivity.this, getSharedPreferences ("ad_preference", Context.MODE_PRIVATE), c_val + 1);

		}

	}

	/**
	 * Each call may load an interstitial, then posts itself again with circularTime raised by
	 * 40000, so the gaps grow: starting from 5000 the waits are 40000, 45000, 85000 and so on.
	 */
	protected void loadIntAdCircular (final AdRequest adRequest, final String adUnitId, final int circularTime, boolean loadNow)
	{
		Log.d ("Interstitial Ad Load", "Trying to load add, circular:" + circularTime + ", loadnow: " + loadNow);
		if (!adShown && !(paused) && loadNow) loadIntAd (adRequest, adUnitId);
		//load the next one after present time elapsed
		final int next_time = circularTime < 40000 ? 40000 : circularTime;
		if (circularHandler != null)
			circularHandler.postDelayed (new Runnable ()
			{
				@Override
				public void run ()
				{
					// If the timer fires while paused, the chain ends here, and onResume does not
					// start it again.
					if (!paused)
						loadIntAdCircular (adRequest, adUnitId, circularTime + 40000, true);
				}
			}, next_time);


	}

	protected void loadIntAd (AdRequest adRequest, String adUnitId)
	{


		final InterstitialAd interstitial = new InterstitialAd (this);
		interstitial.setAdUnitId (adUnitId);
		interstitial.setAdListener (new AdListener ()
		{
			@Override
			public void onAdClosed ()
			{
				super.onAdClosed ();
				adShown = false;

			}

			@Override
			public void onAdFailedToLoad (int i)
			{
				super.onAdFailedToLoad (i);
				adShown = false;

			}

			@Override
			public void onAdLeftApplication ()
			{
				super.onAdLeftApplication ();
				adShown = false;
			}

			@Override
			public void onAdOpened ()
			{
				super.onAdOpened ();
				adShown = true;
			}

			@Override
			public void onAdLoaded ()
			{
				super.onAdLoaded ();

				// The ad is shown only while the activity is in the foreground and no other
				// interstitial is marked shown. adShown is set either way, so even an ad that was
				// not shown blocks later ones until the flag is cleared.
				if (interstitial.isLoaded () && !adShown && !paused)
				{
					interstitial.show ();
				}
				adShown = true;
			}
		});

		interstitial.loadAd (adRequest);

	}

	@Override
	protected void onDestroy ()
	{
		super.onDestroy ();
		if (adView != null)
		{
			adView.destroy ();
			adShown = false;
		}
		// Drops pending interstitial runnables so none of them fires after the activity is
		// destroyed.
		loadHandler.removeCallbacksAndMessages (null);
		circularHandler.removeCallbacksAndMessages (null);


	}


	@Override
	public void onBackPressed ()
	{
		super.onBackPressed ();
		loadHandler.removeCallbacksAndMessages (null);
		circularHandler.removeCallbacksAndMessages (null);

	}

	@Override
	protected void onResume ()
	{
		super.onResume ();
		paused = false;
		if (adView != null)
		{
			// If an interstitial was marked shown, the flag is cleared 40 seconds after resuming,
			// through a new Handler that onDestroy does not clear.
			adView.resume ();if(adShown)new Handler ().postDelayed (new Runnable ()
			{
				@Override
				public void run ()
				{
					adShown = false;
				}
			},40000);
		}
	}

	@Override
	protected void onPause ()
	{
		super.onPause ();
		// Pending runnables check this flag, so timers that fire in the background skip loading or
		// end the chain.
		paused = true;

		if (adView != null)
		{
			adView.pause ();

		}
	}
}
