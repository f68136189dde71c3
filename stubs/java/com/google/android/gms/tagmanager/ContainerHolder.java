// Stand-in for Google Tag Manager v4's ContainerHolder (play-services-tagmanager, not served here): the outcome of loading a container.
package com.google.android.gms.tagmanager;

import android.util.Log;

import com.google.android.gms.common.api.Status;

/**
 * Holds a loaded container and the status of the load.
 */
public class ContainerHolder {

	private static final String TAG = "ContainerHolder";
	private final Container container;
	private final Status status;

	ContainerHolder(Container container, Status status) {
		this.container = container;
		this.status = status;
	}

	/**
	 * The container, or null when loading failed.
	 */
	public Container getContainer() {
		return container;
	}

	public Status getStatus() {
		return status;
	}

	/**
	 * Asks for a newer container. There is no Tag Manager server here, so the bundled container
	 * stays as it is.
	 */
	public void refresh() {
		Log.i(TAG, "refresh: no Tag Manager server, keeping the bundled container");
	}
}
