// Stand-in for Google Mobile Ads' InitializationStatus (play-services-ads, not served here): the result of starting the SDK.
package com.google.android.gms.ads.initialization;

/**
 * What {@link OnInitializationCompleteListener} gets once the SDK has started.
 */
public interface InitializationStatus {
}
