package com.galdazo.util.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Rendered page templates, by key. Bounded by bytes; used from the UI thread and from worker
 * threads.
 */
public class MemoryCache {

	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public Bitmap get(String key) {
		return mCache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		mCache.put(key, bitmap);
	}
}
