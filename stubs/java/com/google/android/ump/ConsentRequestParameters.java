// Stands in for the consent SDK's ConsentRequestParameters (not served): the stand-in needs none.
package com.google.android.ump;

public class ConsentRequestParameters {

	public static class Builder {
		public ConsentRequestParameters build() {
			return new ConsentRequestParameters();
		}
	}
}
