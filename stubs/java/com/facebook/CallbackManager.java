// Stand-in for the Facebook SDK's CallbackManager (facebook-core 16.0.0 is served, but the share classes it serves cannot run without signing in to Facebook's servers): routes activity results to registered callbacks.
package com.facebook;

import android.content.Intent;

/**
 * Hands an activity result to the Facebook callback waiting for it. The stand-in share dialog
 * does not start other activities, so no callback is ever waiting and no result is taken.
 */
public interface CallbackManager {

	/**
	 * @return true when a callback took the result
	 */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {

		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
