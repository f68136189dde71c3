// Stand-in for Google Play services' PendingResult (play-services-base): a result that is delivered to a callback.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

/**
 * A result that may not be ready yet.
 */
public abstract class PendingResult<R> {

	/**
	 * Delivers the result to the callback on the calling thread's looper, after this call has
	 * returned and before what that looper already holds.
	 */
	public abstract void setResultCallback(ResultCallback<? super R> callback, long maxTime, TimeUnit timeUnit);
}
