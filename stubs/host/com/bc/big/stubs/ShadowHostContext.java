// Stands in for the Android host parts behind a Context that Robolectric's own shadow only records: the activity manager running started services, and dropping a receiver registered again with an equal filter.
package com.bc.big.stubs;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Context.startService and startForegroundService as Android runs them: on the main looper, the
 * named service is created (onCreate) unless it is already running, then handed the intent
 * (onStartCommand, with a new start id each time). stopService, and stopSelf through
 * {@link ShadowSelfStoppingService}, destroy a running service on the main looper.
 * registerReceiver of a receiver already registered with an equal filter adds nothing, as
 * Android's activity manager does, so a broadcast still reaches it once. Register both with
 * {@code @Config(shadows = {ShadowHostContext.class, ShadowSelfStoppingService.class})} and call
 * {@link #stopAll()} after each test.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowHostContext extends ShadowContextImpl {

	private static final Map<ComponentName, ServiceController<? extends Service>> running = new HashMap<>();
	private static int lastStartId;

	@Implementation
	@Override
	protected ComponentName startService(Intent service) {
		ComponentName name = super.startService(service);
		final Intent intent = new Intent(service);
		post(() -> {
			ServiceController<? extends Service> controller = running.get(intent.getComponent());
			if (controller == null) {
				controller = Robolectric.buildService(serviceClass(intent.getComponent()), intent).create();
				running.put(intent.getComponent(), controller);
			}
			controller.withIntent(intent).startCommand(0, ++lastStartId);
		});
		return name;
	}

	@Implementation
	@Override
	protected boolean stopService(Intent service) {
		boolean stopped = super.stopService(service);
		stop(service.getComponent());
		return stopped;
	}

	@Implementation
	@Override
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
		ShadowApplication application = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		for (ShadowApplication.Wrapper registered : application.getRegisteredReceivers()) {
			if (registered.getBroadcastReceiver() == receiver && IntentFilter.filterEquals(registered.getIntentFilter(), filter)) {
				return null;
			}
		}
		return super.registerReceiver(receiver, filter, flags);
	}

	/** Destroys the service of that name on the main looper, if it is still running then. */
	static void stop(final ComponentName name) {
		post(() -> {
			ServiceController<? extends Service> controller = running.remove(name);
			if (controller != null) {
				controller.destroy();
			}
		});
	}

	/** Destroys the services still running, as they end with the app's process when a test ends. */
	public static void stopAll() {
		for (ServiceController<? extends Service> controller : new ArrayList<>(running.values())) {
			try {
				controller.destroy();
			} catch (RuntimeException ignored) {
				// the application it ran in is gone
			}
		}
		running.clear();
		lastStartId = 0;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Service> serviceClass(ComponentName name) {
		try {
			return (Class<? extends Service>) Class.forName(name.getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("no service " + name, e);
		}
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
