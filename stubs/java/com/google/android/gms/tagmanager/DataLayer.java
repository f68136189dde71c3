// Stand-in for Google Tag Manager v4's DataLayer (play-services-tagmanager, not served here): pushes with an "event" fire the function-call tags of the loaded containers.
package com.google.android.gms.tagmanager;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data layer of the process. A push whose "event" key is set fires, in every loaded container,
 * the tags of that event (see {@link Container}); a push without one fires nothing. Tags run on the
 * pushing thread before the push returns.
 */
public class DataLayer {

	private static final String TAG = "DataLayer";
	private static final String EVENT_KEY = "event";
	private final Map<String, Container> containers = new LinkedHashMap<>();
	private volatile boolean verbose;

	DataLayer() {
	}

	/**
	 * A map of alternating keys and values, for example mapOf("event", "fire").
	 *
	 * @throws IllegalArgumentException for an odd count or a key that is not a String
	 */
	public static Map<String, Object> mapOf(Object... objects) {
		if (objects.length % 2 != 0) {
			throw new IllegalArgumentException("mapOf needs an even number of arguments");
		}
		Map<String, Object> map = new HashMap<>();
		for (int i = 0; i < objects.length; i += 2) {
			if (!(objects[i] instanceof String)) {
				throw new IllegalArgumentException("key is not a String: " + objects[i]);
			}
			map.put((String) objects[i], objects[i + 1]);
		}
		return map;
	}

	public void push(String key, Object value) {
		push(mapOf(key, value));
	}

	public void push(Map<String, Object> update) {
		if (verbose) {
			Log.v(TAG, "push " + update);
		}
		Object event = update.get(EVENT_KEY);
		if (event == null) {
			return;
		}
		List<Container> loaded;
		synchronized (containers) {
			loaded = new ArrayList<>(containers.values());
		}
		for (Container container : loaded) {
			container.fire(event.toString());
		}
	}

	public void pushEvent(String eventName, Map<String, Object> update) {
		Map<String, Object> withEvent = new HashMap<>(update);
		withEvent.put(EVENT_KEY, eventName);
		push(withEvent);
	}

	void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	void putContainer(String containerId, Container container) {
		synchronized (containers) {
			containers.put(containerId, container);
		}
	}
}
