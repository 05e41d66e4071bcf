package com.garvevo.mobilesdk.cache;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.model.internal.Ad;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.BindException;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpHost;

/**
 * Local cache web server.
 * 
 */
public class CacheServer {

	private static final LogUtil LOGGER = LogUtil.getInstance(CacheServer.class); /**< Logging utility. */
	/**
	 * Total number of bind attempts, first try included.
	 */
	private static final int MAX_RETRY_COUNT = 2; /**< Maximum retry attempts. */
	private static final String SERVER_ROOT = "/"; /**< Root directory for cache server. */
	
	private Context context; /**< Context of the application. */
	private int serverPort; /**< Proxy Server Port. */

	/**
	 * This object also serves as the lock for start, stop and isServerRunning, so those three
	 * never interleave.
	 */
	private volatile AtomicBoolean isServerRunning = new AtomicBoolean(false); /**< Flag to indicate that the server is running. */
	private AtomicBoolean proxyHasBeenSet = new AtomicBoolean(false); /**< Flag to indicate that the proxy has been set. */

	/**
	 * Stays null until init runs. Each call to init replaces the instance with a new one.
	 */
	private static CacheServer INSTANCE; /**< The singleton instance. */
	private NanoHTTPD nanoHTTPDServer; /**< Implementation of the server logic. */

	/**
	 * Private constructor of the singleton.
	 * 
	 * @param context
	 *            Application context
	 */
	private CacheServer(Context context) {
		this.context = context;
	}

	/**
	 * Initializes the server.
	 * 
	 * @param context
	 *            Application context.
	 */
	public static void init(Context context) {
		CacheServer.INSTANCE = new CacheServer(context);
	}

	/**
	 * Returns the singleton instance.
	 * 
	 * @return The singleton instance
	 */
	public static CacheServer getInstance() {
		return CacheServer.INSTANCE;
	}

	/**
	 * Check if the local server is running.
	 * 
	 * @return True if the server is running.
	 */
	public boolean isServerRunning() {
		synchronized (isServerRunning) {
			return isServerRunning.get();
		}
	}

	/**
	 * Starts the local proxy server.
	 */
	public void start() {
		synchronized (isServerRunning) {
			if (!isServerRunning.get()) {
				try {
					Random random = new Random(System.currentTimeMillis());
					int retryCount = 0;
					boolean success;
					do {
						// The port is drawn from 9000 to 9999. For example, nextInt returning 437
						// gives port 9437.
						serverPort = 9000 + random.nextInt(1000);
						retryCount++;
						// A BindException, meaning the port is taken, leads to another random
						// port. Other IOExceptions end start through the outer catch.
						success = connectServer(serverPort);
					} while (!success && retryCount < MAX_RETRY_COUNT);

					if (success) {
						LOGGER.d("CacheServer started on port " + serverPort + " with root dir " + SERVER_ROOT + ".");
						// The proxy is registered before the running flag is set. The server
						// counts as running even if proxy registration returns false.
						setProxy();

						isServerRunning.set(true);
					} else {
						LOGGER.e("Failed to start Cache Server.");
					}
				} catch (Exception e) {
					LOGGER.e("Failed to start Cache Server.", e);
				}
			}
		}
	}

	/**
	 * Connects to the local server on the specified port.
	 * 
	 * @param port
	 *            Port number on which to connect.
	 * @return True: connected. | False: otherwise
	 * @throws IOException
	 *             Something happened.
	 */
	private boolean connectServer(int port) throws IOException {
		boolean connected = false;
		try {
			nanoHTTPDServer = new NanoHTTPD(serverPort, new File(SERVER_ROOT));
			connected = true;
		} catch (BindException be) {
			// nothing, the server was not connected successfully.
		}

		return connected;
	}

	/**
	 * Sets the local server as a proxy.
	 */
	private void setProxy() {
		// Registers at most once until a deregistration clears the flag.
		if (!proxyHasBeenSet.get()) {
			proxyHasBeenSet.set(registerProxyHost(new HttpHost("localhost", serverPort)));
			LOGGER.d("Http proxy has been set? " + proxyHasBeenSet);
		}
	}

	/**
	 * Checks whether caching is supported. For API levels below 11 the proxy
	 * must have been set. In any case the SDCard must be mounted.
	 * 
	 * @return true if caching is supported, false if not.
	 */
	public boolean supportCaching() {
		boolean cardAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		// Below API 11, caching needs the proxy set and the SD card mounted. From API 11 on, only
		// the mounted SD card is required.
		return ((Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && proxyHasBeenSet.get()) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && cardAvailable;
	}

	/**
	 * Registers the cache server as a proxy for the app.
	 */
	public void registerProxy() {
		try {
			setProxy();
		} catch (Exception e) {
			LOGGER.e("Failed to register Cache Server.", e);
		}
	}

	/**
	 * Deregister the cache server as a proxy for the the app.
	 */
	public void deregisterProxy() {
		try {
			deregisterProxyHost();
		} catch (Exception e) {
			LOGGER.e("Failed to deregister Cache Server.", e);
		}
	}
	
	/**
	 * Stops the proxy server.
	 */
	public void stop() {
		synchronized (isServerRunning) {
			// The proxy is cleared before the server shuts down, so web requests are no longer
			// routed to a stopped port.
			if (isServerRunning.get() && nanoHTTPDServer != null) {
				try {
					deregisterProxyHost();
					isServerRunning.set(false);
					nanoHTTPDServer.stop();
					LOGGER.d("CacheServer stopped.");
				} catch (Exception e) {
					LOGGER.e("Failed to stop Cache Server.", e);
				}
			}
		}
	}

	/**
	 * The flag is cleared only when the field write reports success. From API 11 on the write
	 * always reports false, so the flag is left as it is.
	 */
	private boolean deregisterProxyHost() {
		// set the proxy host to null
		boolean unregistered = setProxyHostFieldValue(null);
		if (unregistered) {
			proxyHasBeenSet.set(false);
			LOGGER.d("Proxy Host Cleared");
		}
		
		return unregistered;
	}

	private boolean registerProxyHost(HttpHost httpHost) {
		boolean registered = setProxyHostFieldValue(httpHost);
		if (registered) {
			LOGGER.d("Proxy Host Set");
		}
		
		return registered;
	}

	/**
	 * Method that implements the logic for setting the proxy host.
	 * This implementation only works for versions below 3.0.
	 * @param httpHost Local Proxy Host
	 * @return True: has been set. | False: otherwise
	 */
	private boolean setProxyHostFieldValue(HttpHost httpHost) {
		// Reaches through reflection into the pre-3.0 webkit internals: the static
		// Network.sNetwork, or Network.getInstance(Context) as a fallback, then its mRequestQueue
		// and that queue's mProxyHost. Passing null clears the proxy.
		boolean result = true;
		Class<?> networkClass = null;
		Object networkObject = null;
		Field sNetwork = null;

		// From API 11 on, returns false without any reflection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// on 3.0 proxy fields have changed
			return false;
		}
		try {
			networkClass = Class.forName("android.webkit.Network");
			networkClass.getDeclaredFields();
			sNetwork = networkClass.getDeclaredField("sNetwork");
			networkObject = getFieldValueSafely(sNetwork, null);
		} catch (Exception ex) {
			LOGGER.w("Could not get Network class to set proxy. Ignore this log on devices running Android above 3.0.");
			return false;
		}

		if (networkObject == null) {
			try {
				Method getInstance = networkClass.getDeclaredMethod("getInstance", new Class[] { Context.class });
				networkObject = getInstance.invoke(null, context);
			} catch (Exception ex) {
				LOGGER.w("Could not invoke getInstance() while setting the proxy. Ignore this log on devices running Android above 3.0.", ex);
			}
			if (networkObject == null) {
				LOGGER.w("Could not get Network class to set proxy. The object is null. Ignore this log on devices running Android above 3.0.");
				return false;
			}
		}

		Field requestQueueField = null;
		Object requestQueueObject = null;
		try {
			requestQueueField = networkClass.getDeclaredField("mRequestQueue");
			requestQueueObject = getFieldValueSafely(requestQueueField, networkObject);
		} catch (Exception ex) {
			LOGGER.w("Error getting field value. Ignore this log on devices running Android above 3.0.");
			return false;
		}

		if (requestQueueObject == null) {
			LOGGER.w("Request queue is null. Ignore this log on devices running Android above 3.0.");
			return false;
		}

		Field proxyHostField = null;
		Class<?> requestQueueClass = null;

		try {
			requestQueueClass = Class.forName("android.net.http.RequestQueue");
			proxyHostField = requestQueueClass.getDeclaredField("mProxyHost");
		} catch (Exception ex2) {
			LOGGER.w("Error getting proxy host field. Ignore this log on devices running Android above 3.0.");
			return false;
		}

		// The original accessibility is restored in finally, even if reading or writing the field
		// throws.
		boolean oldAccessibleValue = proxyHostField.isAccessible();
		try {
			proxyHostField.setAccessible(true);
			proxyHostField.getType();
			HttpHost oldProxyHost = (HttpHost) proxyHostField.get(requestQueueObject);
			proxyHostField.set(requestQueueObject, httpHost);
			HttpHost newHost = (HttpHost) proxyHostField.get(requestQueueObject);
		} catch (Exception ex) {
			LOGGER.w("Error setting proxy host. Ignore this log on devices running Android above 3.0.");
		} finally {
			proxyHostField.setAccessible(oldAccessibleValue);
		}

		return result;
	}

	/**
	 * Sets the field to accessible, gets the value, restores accessibility.
	 * 
	 * @param field
	 *            Field to read.
	 * @param o
	 *            Instance to read the field from, null for static fields.
	 * @return Value of the field.
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 */
	private Object getFieldValueSafely(Field field, Object o) throws IllegalArgumentException, IllegalAccessException {
		// A null o reads a static field.
		boolean oldAccesibleValue = field.isAccessible();
		field.setAccessible(true);
		Object result = field.get(o);
		field.setAccessible(oldAccesibleValue);
		return result;

	}

	/**
	 * Returns the server local path.
	 * 
	 * @return String representing the server local path.
	 */
	public String getServerPath() {
		// Uses the last port tried. Before any start it gives port 0.
		return "http://localhost:" + serverPort;
	}

	/**
	 * Sets the current content to the server.
	 * 
	 * @param ad Content.
	 */
	public void setCurrentAd(Ad ad) {
		// Make sure the proxy is still active.
		this.setProxy();
		// Needs a server created by connectServer, otherwise nanoHTTPDServer is null.
		nanoHTTPDServer.setCurrentAd(ad);
	}

}
