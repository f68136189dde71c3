// Stand-in for Google Mobile Ads' LoadAdError (play-services-ads, not served here): the error an ad load ends with.
package com.google.android.gms.ads;

/**
 * The error a load callback gets. The stand-in SDK only ever loads with {@link #ERROR_CODE_NO_FILL}.
 */
public class LoadAdError extends AdError {

	/** No ad is available for the request. */
	public static final int ERROR_CODE_NO_FILL = 3;

	public LoadAdError(int code, String message) {
		super(code, message);
	}
}
