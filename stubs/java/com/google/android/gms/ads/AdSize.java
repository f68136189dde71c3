// Stand-in for Google Mobile Ads' AdSize (play-services-ads, not served here): the size of a banner slot.
package com.google.android.gms.ads;

/**
 * Size of a banner in dp. A width of -1 means the full width of the screen.
 */
public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize(-1, 50);

	private final int width;
	private final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public String toString() {
		return (width < 0 ? "full width" : width + "dp") + " x " + height + "dp";
	}
}
