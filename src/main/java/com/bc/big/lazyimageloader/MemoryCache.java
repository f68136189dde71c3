package com.bc.big.lazyimageloader;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Bitmaps already loaded in this process, by their image URL. It holds at most an eighth of the
 * process's memory; past that, the least recently used bitmaps are dropped.
 */
public class MemoryCache {

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	/**
	 * Null when the image is not in memory.
	 */
	public Bitmap get(String id) {
		return cache.get(id);
	}
}
