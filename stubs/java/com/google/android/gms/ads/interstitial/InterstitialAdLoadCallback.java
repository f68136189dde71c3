// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback (play-services-ads, not served here): the result of InterstitialAd.load.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/**
 * Gets the loaded ad or the load error. Each method does nothing unless overridden.
 */
public abstract class InterstitialAdLoadCallback {

	public void onAdLoaded(InterstitialAd interstitialAd) {
	}

	public void onAdFailedToLoad(LoadAdError loadAdError) {
	}
}
