// Stand-in for Google Tag Manager v4's Container (play-services-tagmanager, not served here): values and function-call tags read from the bundled container JSON.
package com.google.android.gms.tagmanager;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A Tag Manager container, read from JSON of this form:
 * <pre>
 * {
 *   "values": { "key": "value", ... },
 *   "tags": [
 *     { "function": "functionName", "event": "dataLayerEvent", "params": { "name": "value", ... } },
 *     ...
 *   ]
 * }
 * </pre>
 * "values" are read with {@link #getString}. Each tag is a function-call tag: when the data layer
 * gets a push whose "event" equals the tag's event, the callback registered for the tag's function
 * name is called with the tag's parameters. Values and parameters are handed out as strings (a
 * number or boolean in the JSON as its text).
 */
public class Container {

	private static final String TAG = "Container";
	private final String containerId;
	private final Map<String, String> values = new HashMap<>();
	private final List<FunctionCallTag> tags = new ArrayList<>();
	private final Map<String, FunctionCallTagCallback> callbacks = new ConcurrentHashMap<>();

	Container(String containerId, JSONObject json) throws JSONException {
		this.containerId = containerId;
		values.putAll(toStrings(json.optJSONObject("values")));
		JSONArray tagArray = json.optJSONArray("tags");
		for (int i = 0; tagArray != null && i < tagArray.length(); i++) {
			JSONObject tag = tagArray.getJSONObject(i);
			tags.add(new FunctionCallTag(tag.getString("function"), tag.getString("event"),
					toStrings(tag.optJSONObject("params"))));
		}
	}

	/**
	 * Receives the calls of the function-call tags registered under its function name.
	 */
	public interface FunctionCallTagCallback {
		void execute(String functionName, Map<String, Object> parameters);
	}

	/**
	 * Registers the callback for every tag calling this function; a later registration for the same
	 * name replaces the earlier one.
	 */
	public void registerFunctionCallTagCallback(String functionName, FunctionCallTagCallback callback) {
		callbacks.put(functionName, callback);
	}

	/**
	 * The value stored under the key, or "" when the container has none.
	 */
	public String getString(String key) {
		String value = values.get(key);
		return value == null ? "" : value;
	}

	/**
	 * Calls the callbacks of the tags that this event fires, in the container's order, each with a
	 * fresh map of its parameters. A tag with no registered callback is skipped.
	 */
	void fire(String event) {
		for (FunctionCallTag tag : tags) {
			if (!tag.event.equals(event)) {
				continue;
			}
			FunctionCallTagCallback callback = callbacks.get(tag.function);
			if (callback == null) {
				Log.i(TAG, containerId + ": no callback registered for " + tag.function);
				continue;
			}
			Log.i(TAG, containerId + ": event " + event + " calls " + tag.function + " " + tag.params);
			callback.execute(tag.function, new HashMap<String, Object>(tag.params));
		}
	}

	private static Map<String, String> toStrings(JSONObject object) throws JSONException {
		Map<String, String> map = new HashMap<>();
		if (object != null) {
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, String.valueOf(object.get(key)));
			}
		}
		return map;
	}

	private static final class FunctionCallTag {
		final String function;
		final String event;
		final Map<String, String> params;

		FunctionCallTag(String function, String event, Map<String, String> params) {
			this.function = function;
			this.event = event;
			this.params = params;
		}
	}
}
