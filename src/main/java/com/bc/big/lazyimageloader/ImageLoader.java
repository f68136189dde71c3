package com.bc.big.lazyimageloader;

import android.content.Context;

/**
 * The process's image loader. Its memory cache is shared, so that a bitmap loaded for one screen
 * is at hand for another, such as the audio notification's series icon.
 */
public class ImageLoader {

	private static ImageLoader instance;
	public MemoryCache memoryCache = new MemoryCache();

	private ImageLoader() {
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}
}
