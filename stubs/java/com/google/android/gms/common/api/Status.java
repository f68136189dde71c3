// Stand-in for Google Play services' Status (play-services-basement): whether a Google API call succeeded.
package com.google.android.gms.common.api;

/**
 * The outcome of a call: status code 0 is success, any other code a failure.
 */
public final class Status {

	private final int statusCode;
	private final String statusMessage;

	public Status(int statusCode, String statusMessage) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	public boolean isSuccess() {
		return statusCode == 0;
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + statusCode + ", message=" + statusMessage + "}";
	}
}
