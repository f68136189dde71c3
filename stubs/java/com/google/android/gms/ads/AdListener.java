// Stand-in for Google Mobile Ads' AdListener (play-services-ads, not served here): events of a banner AdView.
package com.google.android.gms.ads;

/**
 * Receives the events of an {@link AdView}. Each method does nothing unless overridden.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(LoadAdError adError) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
