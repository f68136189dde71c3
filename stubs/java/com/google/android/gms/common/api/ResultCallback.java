// Stand-in for Google Play services' ResultCallback (play-services-base): receives the result of a PendingResult.
package com.google.android.gms.common.api;

/**
 * Gets the result once it is ready.
 */
public interface ResultCallback<R> {

	void onResult(R result);
}
