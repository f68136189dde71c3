// Stands in for the Android host part that ends a service when it stops itself, which Robolectric's own shadow only records.
package com.bc.big.stubs;

import android.app.Service;
import android.content.ComponentName;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowService;

/**
 * Service.stopSelf as Android runs it: a service started through
 * {@link ShadowHostContext} is destroyed (onDestroy) on the main looper.
 */
@Implements(Service.class)
public class ShadowSelfStoppingService extends ShadowService {

	@RealObject
	private Service service;

	@Implementation
	@Override
	protected void stopSelf() {
		super.stopSelf();
		ShadowHostContext.stop(new ComponentName(service, service.getClass()));
	}
}
