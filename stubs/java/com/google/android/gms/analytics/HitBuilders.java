// Stand-in for Google Analytics' HitBuilders (play-services-analytics-impl, not served here): builds the parameter map of a hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of hits for {@link Tracker#send}.
 */
public class HitBuilders {

	/**
	 * An exception hit: its description and whether it was fatal.
	 */
	public static class ExceptionBuilder {

		private final Map<String, String> hit = new HashMap<>();

		public ExceptionBuilder() {
			hit.put("hitType", "exception");
		}

		public ExceptionBuilder setDescription(String description) {
			hit.put("description", description);
			return this;
		}

		public ExceptionBuilder setFatal(boolean fatal) {
			hit.put("fatal", fatal ? "1" : "0");
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<>(hit);
		}
	}
}
