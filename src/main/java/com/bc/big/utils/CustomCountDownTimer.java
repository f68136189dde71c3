package com.bc.big.utils;

import android.os.CountDownTimer;
import android.util.Log;

import com.bc.big.SplashActivity;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Limits how long the splash waits for its interstitial ad. When the time runs out before any ad
 * callback has answered (Constants.isInterstitialAdCallbackCalled), it flags the timeout, so a
 * late ad is neither shown nor followed, and moves the splash on as if the ad had failed.
 */
public class CustomCountDownTimer extends CountDownTimer {

	private static final String TAG = "CustomCountDownTimer";
	private final SplashActivity activity;

	/**
	 * The ad is the splash's reference at the time the wait starts; the wait is decided by the
	 * callback flag alone, since the ad only arrives later through the load callback.
	 */
	public CustomCountDownTimer(long millisInFuture, long countDownInterval, SplashActivity activity, InterstitialAd interstitialAd) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

	@Override
	public void onFinish() {
		Log.i(TAG, "onFinish " + Constants.isInterstitialAdCallbackCalled);
		if (!Constants.isInterstitialAdCallbackCalled) {
			Constants.isInterstitialAdTimeout = true;
			activity.adLoadingFailureHandling();
		}
	}
}
