package com.bc.big.facebook;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the share screens how a Facebook sign-in through FacebookConnector ended, and marks the
 * steps of a sign-out.
 */
public class SessionEvents {

	private static final String TAG = "SessionEvents";

	/**
	 * Callers register a new listener before each sign-in and never remove one, so a listener hears
	 * only the outcome of the next sign-in and is then dropped; an earlier attempt's listener
	 * cannot post again on a later sign-in.
	 */
	private static final List<AuthListener> authListeners = new ArrayList<AuthListener>();

	public static synchronized void addAuthListener(AuthListener listener) {
		authListeners.add(listener);
	}

	static void onLoginSuccess() {
		for (AuthListener listener : takeAuthListeners()) {
			listener.onAuthSucceed();
		}
	}

	static void onLoginError(String error) {
		for (AuthListener listener : takeAuthListeners()) {
			listener.onAuthFail(error);
		}
	}

	private static synchronized List<AuthListener> takeAuthListeners() {
		List<AuthListener> listeners = new ArrayList<AuthListener>(authListeners);
		authListeners.clear();
		return listeners;
	}

	public static void onLogoutBegin() {
		Log.i(TAG, "Facebook logout begins");
	}

	public static void onLogoutFinish() {
		Log.i(TAG, "Facebook logout finished");
	}

	/**
	 * The outcome of a sign-in.
	 */
	public interface AuthListener {

		void onAuthSucceed();

		void onAuthFail(String error);
	}
}
