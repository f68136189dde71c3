// Stand-in for Google Mobile Ads' AdRequest (play-services-ads, not served here): an ad request with no targeting.
package com.google.android.gms.ads;

/**
 * One ad request. It carries nothing: the stand-in SDK answers every request with "no ad".
 */
public class AdRequest {

	private AdRequest() {
	}

	/**
	 * Builds an empty request.
	 */
	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
