package com.bc.big.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * The app's ad-consent gate, one per process, over the User Messaging Platform: it updates the
 * consent status, shows the consent form when one is required, and says whether ads may be requested.
 */
public class GoogleMobileAdsConsentManager {
	private static GoogleMobileAdsConsentManager instance;
	private final ConsentInformation consentInformation;

	private GoogleMobileAdsConsentManager(Context context) {
		consentInformation = UserMessagingPlatform.getConsentInformation(context);
	}

	public static synchronized GoogleMobileAdsConsentManager getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleMobileAdsConsentManager(context);
		}
		return instance;
	}

	/**
	 * True when the consent status allows ad requests.
	 */
	public boolean canRequestAds() {
		return consentInformation.canRequestAds();
	}

	/**
	 * Updates the consent status and shows the form if required; the listener hears the error, or
	 * null when it ended without one.
	 */
	public void gatherConsent(final Activity activity, final OnConsentGatheringCompleteListener onConsentGatheringCompleteListener) {
		ConsentRequestParameters parameters = new ConsentRequestParameters.Builder().build();
		consentInformation.requestConsentInfoUpdate(activity, parameters,
				() -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
						onConsentGatheringCompleteListener::consentGatheringComplete),
				onConsentGatheringCompleteListener::consentGatheringComplete);
	}

	/**
	 * Told once gathering has ended; the error is null when it ended without one.
	 */
	public interface OnConsentGatheringCompleteListener {
		void consentGatheringComplete(FormError consentError);
	}
}
