package com.calvezo.omniverse.livetv.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows images in ImageViews from memory, then from a file cache, then from the network, using a
 * fixed pool of background threads.
 */
public class ImageLoader {

	private FileCache mFileCache;

	private ImageCache mMemoryCache;

	private Handler mUpdateHandler;

	private ExecutorService mExecutorService;

	/**
	 * Weak keys let recycled views be collected. Each view maps to the last URL requested for it,
	 * which is how stale loads are dropped.
	 */
	private Map<ImageView, String> mImageViews;

	private boolean mCanPreloadCache = true;

	/**
	 * Constructor
	 * @param context
	 */
	public ImageLoader(Context context) {
		mImageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
		// The handler binds to the thread that builds the loader, so the loader must be built on
		// the UI thread for results to reach the views.
		mUpdateHandler = new Handler();

		mMemoryCache = new ImageCache(context); // memory cache
		mFileCache = new FileCache(context); // file cache

		int threadsCount = 10;
		// performance optimization
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			threadsCount = 3;
		}
		mExecutorService = Executors.newFixedThreadPool(threadsCount);
	}

	/**
	 * Displays image
	 * @param url
	 * @param imageView
	 * @param defaultImage
	 */
	public void displayImage(String url, ImageView imageView, int defaultImage) {
		// Recorded before any lookup, so a load already queued for this view sees the new URL and
		// gives up.
		mImageViews.put(imageView, url);
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(defaultImage);
			queuePhoto(url, imageView, defaultImage);
		}
	}

	/**
	 * Preload image cache
	 * @param urls List of URLs of the images
	 */
	public void preloadMemoryCache(List<String> urls) {
		if (mCanPreloadCache) {
			new Thread(new MemoryCachePreloader(urls)).start();
		}
	}

	/**
	 * Clears image cache
	 */
	public void clearCache() {
		mMemoryCache.clear();
	}

	/**
	 * Adds image into queue
	 * @param url
	 * @param imageView
	 * @param defaultImage
	 */
	private void queuePhoto(String url, ImageView imageView, int defaultImage) {
		ImageTask task = new ImageTask(url, imageView, defaultImage);
		mExecutorService.submit(new TaskLoader(task));
	}

	/**
	 * Checks if image view is already attached
	 * @param task
	 * @return boolean
	 */
	private boolean imageViewReused(ImageTask task) {
		// A view mapped to no URL, or to another URL, counts as reused.
		String tag = mImageViews.get(task.getImageView());
		if (tag == null || !tag.equals(task.getUrl())) return true;
		return false;
	}

	/**
	 * Loads image
	 * @param url
	 * @return Bitmap
	 */
	private Bitmap downloadBitmap(String url) {
		// The file cache is read first; the network is used only when it has no decodable file.
		Bitmap bitmap = mFileCache.getCache(url);
		if (bitmap == null) {
			File file = mFileCache.getFile(url);
			HttpURLConnection client = null;
			InputStream inputStream = null;
			try {
				URL urlObj = new URL(url);
				client = (HttpURLConnection) urlObj.openConnection();
				client.setDoInput(true);
				client.setRequestProperty("Accept-Charset", "UTF-8");
				client.setConnectTimeout(10 * 1000);
				client.setReadTimeout(10 * 1000);
				client.setInstanceFollowRedirects(true);
				int statusCode = client.getResponseCode();
				// Any status from 200 to 399 is read as an image; anything else gives null.
				if (statusCode >= HttpURLConnection.HTTP_OK && statusCode < HttpURLConnection.HTTP_BAD_REQUEST) {
					try {
						inputStream = client.getInputStream();
						bitmap = BitmapFactory.decodeStream(new FlushedInputStream(inputStream));
						// A stream that does not decode gives a null bitmap, which saveFile logs
						// and skips.
						mFileCache.saveFile(file, bitmap);
					} finally {
						if (inputStream != null) inputStream.close();
					}
				} else {
					return null;
				}
			} catch (Exception e) {
				Log.d("ImageDownloader: " + e.getMessage());
				return null;
			} finally {
				if (client != null) client.disconnect();
			}
		}
		return bitmap;
	}

	/**
	 * Displays bitmap
	 * @param bitmap
	 * @param task
	 */
	private void displayBitmap(Bitmap bitmap, ImageTask task) {
		if (task == null || bitmap == null) return;
		ImageView imageView = task.getImageView();
		if (imageView != null && mUpdateHandler != null) {
			mUpdateHandler.post(new BitmapDisplayer(bitmap, task));
		}
	}

	/**
	 * Input stream whose skip keeps going until the requested count or EOF
	 */
	static class FlushedInputStream extends FilterInputStream {

		/**
		 * Constructor
		 * @param inputStream InputStream
		 */
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			// The wrapped stream's skip may move fewer bytes than asked, so this loops until n
			// bytes are skipped or EOF is reached.
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					// When skip moves nothing, reading one byte either advances the stream or
					// shows EOF, so the loop cannot spin.
					int b = read();
					if (b < 0) break; // we reached EOF
					else bytesSkipped = 1; // we read one byte
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}

	}

	/**
	 * Caches images to the filesystem
	 */
	private class FileCache {

		private File mCacheDir;

		public FileCache(Context context) {
			// SD-Card is available
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// Under external storage when it is mounted, the directory name starts with a dot;
				// otherwise the app's internal cache is used.
				mCacheDir = new File(Environment.getExternalStorageDirectory(), "." + context.getPackageName() + "/logos");
			} else { // using internal cache
				mCacheDir = context.getCacheDir();
			}
			if (!mCacheDir.exists()) mCacheDir.mkdirs();
		}

		/**
		 * Loads cache file from the cache directory by url
		 * @param url
		 * @return
		 */
		public File getFile(String url) {
			String filename = getSaveFilename(url);
			return new File(mCacheDir, filename);
		}

		/**
		 * Saves caching file
		 * @param file
		 * @param bitmap
		 */
		public void saveFile(File file, Bitmap bitmap) {
			if (file == null || bitmap == null) {
				Log.d("Cannot save file: " + file + " image: " + bitmap);
				return;
			}
			FileOutputStream stream = null;
			try {
				stream = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				stream.flush();
			} catch (Exception e) {
				Log.d("FileCache: " + e.getMessage());
			} finally {
				if (stream != null) try { stream.close(); } catch (IOException e) {}
			}
		}

		/**
		 * Loads bitmap from the file cache
		 * @param file
		 * @return bitmap
		 */
		public Bitmap getCache(File file) {
			Bitmap bitmap = null;
			if (file.exists()) {
				FileInputStream stream = null;
				try {
					stream = new FileInputStream(file);
					bitmap = BitmapFactory.decodeStream(stream);
				} catch (Exception e) {
					Log.d("FileCache: " + e.getMessage());
				}
				if (stream != null) {
					try {
						stream.close();
					} catch (Exception e) {
						Log.d("FileCache: " + e.getMessage());
					}
				}
			}
			return bitmap;
		}

		/**
		 * Loads bitmap from the file cache by the URL
		 * @param url
		 * @return Bitmap
		 */
		public Bitmap getCache(String url) { // ** avoid using in UI thread
			return getCache(getFile(url));
		}

		/**
		 * Gets filename for saving cache file
		 * @param url
		 * @return String filename
		 */
		private String getSaveFilename(String url) {
			// The name is the first eight characters of the hash plus ".png". Only path, query and
			// fragment are hashed, so URLs that differ only by host share one file.
			String filename = API.md5(getUrlPart(url));
			return filename.substring(0, 8) + ".png";
		}

		/**
		 * Parses url for getting filename hash
		 * @param url
		 * @return
		 */
		private String getUrlPart(String url) {
			try {
				URL parsed = new URL(url);
				// If the URL does not parse, the whole string is hashed instead.
				url = parsed.getFile() + "#" + parsed.getRef();
			} catch (Exception e) {
				Log.d("FileCache: " + e.getMessage());
			}
			return url;
		}
	}

	private class MemoryCachePreloader implements Runnable {

		private List<String> mUrls;

		/**
		 * Constructor
		 * @param urls
		 */
		public MemoryCachePreloader(List<String> urls) {
			mUrls = urls;
		}

		/**
		 * @{inheritDoc}
		 */
		@Override
		public void run() {
			// Runs on its own thread, not the pool, and downloads one URL at a time.
			if (mUrls == null || mUrls.size() <= 0) return;
			int size = mUrls.size();
			for (int i = 0; i < size; i++) {
				String url = mUrls.get(i);
				if (url == null || url.length() <= 0) continue;
				Bitmap bitmap = mMemoryCache.get(url);
				if (bitmap == null) {
					bitmap = downloadBitmap(url);
					// A failed download gives null, which ImageCache.put ignores, so that URL is
					// tried again later.
					mMemoryCache.put(url, bitmap);
				}
			}
		}
	}

	/**
	 * Thread for loading bitmap for image view
	 */
	private class TaskLoader implements Runnable {

		private ImageTask mTask;

		/**
		 * Constructor
		 * @param task
		 */
		TaskLoader(ImageTask task) {
			mTask = task;
		}

		/**
		 * @{inheritDoc}
		 */
		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

			// check if view has already been changed
			if (imageViewReused(mTask)) return;

			Bitmap bitmap = downloadBitmap(mTask.getUrl());
			// Cached even if the view moved on, so the next request for this URL is a memory hit.
			mMemoryCache.put(mTask.getUrl(), bitmap);

			// check once more
			if (imageViewReused(mTask)) return;

			displayBitmap(bitmap, mTask);
		}

	}

	/**
	 * Thread for displaying image view
	 */
	private class BitmapDisplayer implements Runnable {

		private Bitmap mBitmap;

		private ImageTask mTask;

		/**
		 * Constructor
		 * @param bitmap
		 * @param task
		 */
		public BitmapDisplayer(Bitmap bitmap, ImageTask task) {
			mBitmap = bitmap;
			mTask = task;
		}

		/**
		 * @{inheritDoc}
		 */
		@Override
		public void run() {
			// Checked again on the UI thread, since the view may have been rebound after the post.
			if (imageViewReused(mTask)) return;
			if (mBitmap != null) {
				mTask.getImageView().setImageBitmap(mBitmap);
			} else {
				mTask.getImageView().setImageResource(mTask.getDefaultImage());
			}
		}
	}

	/**
	 * Simple class for holding task
	 */
	private class ImageTask {

		private String mUrl;

		private int mDefaultImage;

		private ImageView mImageView;

		/**
		 * Constructor
		 * @param url url of the image
		 * @param imageView ImageView
		 */
		public ImageTask(String url, ImageView imageView, int defaultImage) {
			mUrl = url;
			mImageView = imageView;
			mDefaultImage = defaultImage;
		}

		/**
		 * Gets URL of the image
		 * @return String URL of the image
		 */
		public String getUrl() {
			return mUrl;
		}

		/**
		 * Gets ImageView inteface
		 * @return ImageView
		 */
		public ImageView getImageView() {
			return mImageView;
		}

		/**
		 * Gets default image which will be showed during loading this task
		 * @return int default image id
		 */
		public int getDefaultImage() {
			return mDefaultImage;
		}

	}
}
