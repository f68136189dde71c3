// Stand-in for Google Mobile Ads' MobileAds (play-services-ads, not served here): SDK start-up with no ad networks.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Starts the ads SDK. The stand-in has no ad networks to start, so it only logs and reports
 * completion at once.
 */
public class MobileAds {

	private static final String TAG = "MobileAds";

	private MobileAds() {
	}

	public static void initialize(Context context) {
		initialize(context, null);
	}

	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		Log.i(TAG, "initialize: no ad networks, every request answers no ad");
		if (listener != null) {
			listener.onInitializationComplete(new InitializationStatus() {
			});
		}
	}
}
