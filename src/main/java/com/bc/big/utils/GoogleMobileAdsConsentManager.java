package com.bc.big.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * The app's ad-consent gate, one per process. This build carries no consent form or consent SDK,
 * so no user is ever asked: consent counts as not needed, gathering ends at once without an
 * error, and ads may be requested (the ad stand-in then answers "no ad").
 */
public class GoogleMobileAdsConsentManager {

	private static final String TAG = "ConsentManager";
	private static GoogleMobileAdsConsentManager instance;

	/**
	 * Whether a user's answer is needed before ads are requested. Nothing in this build asks for
	 * one, so it stays false.
	 */
	private final boolean consentRequired = false;

	private GoogleMobileAdsConsentManager() {
	}

	public static synchronized GoogleMobileAdsConsentManager getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleMobileAdsConsentManager();
		}
		return instance;
	}

	/**
	 * True when no consent is needed.
	 */
	public boolean canRequestAds() {
		return !consentRequired;
	}

	/**
	 * Ends at once on the calling thread with no error, as there is no form to show.
	 */
	public void gatherConsent(Activity activity, OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {
		Log.i(TAG, "gatherConsent: no consent needed");
		onConsentGatheringCompleteListener.consentGatheringComplete(null);
	}

	/**
	 * Told once gathering has ended; the error is null when it ended without one.
	 */
	public interface OnConsentGatheringCompleteListener {
		void consentGatheringComplete(ConsentError consentError);
	}

	/**
	 * Why gathering consent failed.
	 */
	public interface ConsentError {
		int getErrorCode();

		String getMessage();
	}
}
