// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads, not served here): every load answers "no ad".
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * A full-screen ad. The stand-in SDK has no ads, so {@link #load} never creates one: it posts
 * onAdFailedToLoad to the main thread, after load has returned, as the real SDK answers a load.
 */
public abstract class InterstitialAd {

	private static final String TAG = "InterstitialAd";

	public static void load(Context context, String adUnitId, AdRequest adRequest,
			final InterstitialAdLoadCallback loadCallback) {
		Log.i(TAG, "load " + adUnitId + ": no ad");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loadCallback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL,
						"No ad: ads are not served in this build"));
			}
		});
	}

	public abstract void show(Activity activity);

	public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);
}
