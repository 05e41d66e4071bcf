package com.calvezo.omniverse.livetv.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

import java.lang.reflect.Method;

public class ImageCache {

	private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 1024 * 2; // 2MB

	private LruCache<String, Bitmap> mMemoryCache;

	/**
	 * Constructor
	 * @param context
	 */
	public ImageCache(Context context) {
		init(context, DEFAULT_MEM_CACHE_SIZE);
	}

	/**
	 * Constructor
	 * @param context
	 * @param memCacheSize
	 */
	public ImageCache(Context context, int memCacheSize) {
		init(context, memCacheSize);
	}

	/**
	 * Initialization image cache
	 * @param context
	 * @param memCacheSize
	 */
	private void init(Context context, int memCacheSize) {
		// sizeOf counts bytes, so the capacity is in bytes: the default 1024 * 1024 * 2 is
		// 2,097,152.
		mMemoryCache = new LruCache<String, Bitmap>(memCacheSize) {

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return getBitmapSize(bitmap);
			}
		};
	}

	/**
	 * Puts image into cache
	 * @param url
	 * @param bitmap
	 */
	public void put(String url, Bitmap bitmap) {
		if (url == null || bitmap == null || mMemoryCache == null) return;
		// The first bitmap stored for a URL is kept; later puts for that URL do not replace it.
		if (mMemoryCache.get(url) == null) {
			mMemoryCache.put(url, bitmap);
		}
	}

	/**
	 * Gets image from cache
	 * @param url
	 * @return Bitmap
	 */
	public Bitmap get(String url) {
		if (mMemoryCache != null) {
			Bitmap bitmap = mMemoryCache.get(url);
			if (bitmap != null) {
				return bitmap;
			}
		}
		return null;
	}

	/**
	 * Removing all images from cache
	 */
	public void clear() {
		mMemoryCache.evictAll();
	}

	/**
	 * Gets buffer size of the image
	 * @param bitmap
	 * @return int buffer size
	 */
	private int getBitmapSize(Bitmap bitmap) {
		// On API 12 and later getByteCount is looked up by reflection. Otherwise, or if that call
		// fails, the size is row bytes times height, e.g. 400 * 50 = 20,000 bytes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			try {
				Method getByteCount = Bitmap.class.getMethod("getByteCount");
				if (getByteCount != null) {
					return (Integer) getByteCount.invoke(bitmap);
				}
			} catch (Exception exception) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		}
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

}
