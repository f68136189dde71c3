// Stand-in for Google Mobile Ads' FullScreenContentCallback (play-services-ads, not served here): events of a shown full-screen ad.
package com.google.android.gms.ads;

/**
 * Receives the events of a full-screen ad. Each method does nothing unless overridden.
 */
public abstract class FullScreenContentCallback {

	public void onAdClicked() {
	}

	public void onAdDismissedFullScreenContent() {
	}

	public void onAdFailedToShowFullScreenContent(AdError adError) {
	}

	public void onAdImpression() {
	}

	public void onAdShowedFullScreenContent() {
	}
}
