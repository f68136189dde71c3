// Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics-impl, not served here): the app only declares a field of this type.
package com.google.android.gms.analytics;

/**
 * The Google Analytics entry point. The app keeps a field of this type and never creates one.
 */
public final class GoogleAnalytics {

	private GoogleAnalytics() {
	}
}
