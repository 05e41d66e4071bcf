package com.garvevo.mobilesdk.cache;

import android.content.Context;
import android.os.Environment;
import android.view.View;

import com.garvevo.mobilesdk.bridge.controllers.GarvevoHtmlBuilder;
import com.garvevo.mobilesdk.bridge.controllers.Controller;
import com.garvevo.mobilesdk.bridge.controllers.UtilityController;
import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.model.internal.Cache;
import com.garvevo.mobilesdk.model.internal.ExpandProperties;
import com.garvevo.mobilesdk.model.internal.ResizeProperties;
import com.garvevo.mobilesdk.monitor.Monitors;
import com.garvevo.mobilesdk.persistence.AdDAO;
import com.garvevo.mobilesdk.persistence.CacheDAO;
import com.garvevo.mobilesdk.persistence.PersistenceClient;
import com.garvevo.mobilesdk.view.internal.MRAIDViewCallback;
import com.garvevo.mobilesdk.view.video.MRAIDVideoPlayer;

import java.util.Collections;
import java.util.List;

/**
 * Service to cache ads.
 */
public class CacheService {

	/**
	 * Base path used when external storage is not writable.
	 */
	public static final String DATA_PATH = "/data/data"; /**< The generic data path in android. */
	public static final String ORIGINAL_FILE_SUFFIX = "_original_html";
	
	private Context context;

	private CacheDAO cacheDAO; /**< DAO to persist the adCache. */
	private AdDAO adDAO; /**< DAO to persist the ad entry. */
	private Monitors monitors; /**< Monitors utility. */
	private Cache cache; /**< Adcache object. */
	private AdCacher adCacher; /**< Ad Caching object. */
	private MRAIDViewCallback mraidViewCallback;
	private UtilityController mraidUtilityController;

	/**
	 * Create a new CacheService instance.
	 * 
	 * @param adConfiguration
	 *            Configuration of the ad.
	 * @param context
	 *            Application context.
	 * @param monitors
	 *            Monitors utility.
	 * @throws CacheServiceException
	 *             Something happened caching the ad.
	 */
	public CacheService(AdConfiguration adConfiguration, Context context, Monitors monitors) throws CacheServiceException {
		// Persists a new Cache row from the configuration and keeps the instance createCache
		// returns for all later DAO calls. Any failure here surfaces as CacheServiceException.
		try {
			this.cacheDAO = PersistenceClient.getCacheDAO();
			this.adDAO = PersistenceClient.getAdDAO();
			Cache cache = new Cache();
			cache.setAlias(adConfiguration.getAlias());
			cache.setDomain(adConfiguration.getDomain());
			cache.setNetworkId(adConfiguration.getNetworkId());
			cache.setSubNetworkId(adConfiguration.getSubnetworkId());
			cache = this.cacheDAO.createCache(cache);

			this.monitors = monitors;
			this.cache = cache;
			this.context = context;
			this.adCacher = new AdCacher();
			// UtilityController requires a view callback, but caching has no view. Every method
			// does nothing, the getters return null, and visibility is reported as false.
			mraidViewCallback = new MRAIDViewCallback() {
				
				@Override
				public void show() {
				}
				
				@Override
				public void resizeORMMA(int width, int height) {
				}
				
				@Override
				public void playVideo(String url,
						MRAIDVideoPlayer.VideoPlaybackProperties videoPlaybackProperties) {
				}
				
				@Override
				public void open(String URL) {					
				}
				
				@Override
				public void onUseCustomCloseFired(boolean useCustomClose) {					
				}
				
				@Override
				public void onError(String message) {					
				}
				
				@Override
				public boolean isMRAIDViewVisible() {
                    return false;
                }
				
				@Override
				public void injectJavaScript(String javaScript) {
				}
				
				@Override
				public void hide() {
				}
				
				@Override
				public void expand(Controller.Dimensions dimensions, String URL,
						ExpandProperties properties, AdType adtype) {
				}
				
				@Override
				public String getViewState() {
					return null;
				}
				
				@Override
				public View getView() {
					return null;
				}
				
				@Override
				public void close() {
				}
				
				@Override
				public void addJavascriptInterface(Object object, String name) {
					
				}

				@Override
				public void resizeMRAID2(ResizeProperties resizeProperties) {
					
				}
			};
			// Used only to build the cached HTML in persistAd.
			mraidUtilityController = new UtilityController(AdType.GARVEVO_RICH, mraidViewCallback, context, monitors);
		} catch (Exception e) {
			throw new CacheServiceException(e);
		}
	}

	/**
	 * Returns the number of ads in the cache.
	 * 
	 * @return Number of ads in the cache.
	 * @throws CacheServiceException
	 *             Something happened getting the number of ads cached.
	 */
	public int getSize() throws CacheServiceException {
		try {
			// When external storage is unavailable the read methods skip the DAO and return an
			// empty result: 0, null or an empty list.
			return monitors.getExternalStorageMonitor().ismExternalStorageAvailable() ? adDAO.getAdCount(cache) : 0;
		} catch (Exception e) {
			throw new CacheServiceException(e);
		}
	}

	/**
	 * Returns the first ad before the specified time.
	 * 
	 * @param timestamp
	 *            Timestamp to look for.
	 * @return First ad before the specified time. NULL if there is none.
	 * @throws CacheServiceException
	 *             Something happened getting the first ad before the specified
	 *             time.
	 */
	public Ad getAdBeforeTime(long timestamp) throws CacheServiceException {
		try {
			return monitors.getExternalStorageMonitor().ismExternalStorageAvailable() ? adDAO.getAdBeforeTimestamp(cache, timestamp, false) : null;
		} catch (Exception e) {
			throw new CacheServiceException(e);
		}
	}

	/**
	 * Returns the first offline enabled ad available in the ad cache.
	 * 
	 * @return The first Offline enabled ad.
	 * @throws CacheServiceException
	 *             Something happened retrieving the first offline enabled ad.
	 */
	public Ad getNextOfflineEnabledAd() throws CacheServiceException {
		try {
			// An offline ad is looked up with the current time as the cutoff and the offline flag
			// set.
			return monitors.getExternalStorageMonitor().ismExternalStorageAvailable() ? adDAO.getAdBeforeTimestamp(cache,
					System.currentTimeMillis(), true) : null;
		} catch (Exception e) {
			throw new CacheServiceException(e);
		}
	}

	/**
	 * Return the list of ads in the ad cache.
	 * @return The list of ads in the ad cache.
	 * @throws CacheServiceException Something happened while retrieving the ads.
	 */
	public List<Ad> getAds() throws CacheServiceException {
		try {
			return monitors.getExternalStorageMonitor().ismExternalStorageAvailable() ? adDAO.getAds(cache) : Collections
					.<Ad> emptyList();
		} catch (Exception e) {
			throw new CacheServiceException(e);
		}
	}

	/**
	 * Removes the ad from the ad cache.
	 * 
	 * @param ad
	 *            Ad to remove.
	 * @throws CacheServiceException
	 *             Something happened removing the ad.
	 */
	public void removeFromCache(Ad ad) throws CacheServiceException {
		try {
			// Unlike the read methods, the removal methods do not check storage availability.
			adDAO.deleteAd(ad);
		} catch (Exception e) {
			throw new CacheServiceException(e);
		}
	}

	/**
	 * Adds an ad to the ad cache.
	 * 
	 * @param ad
	 *            Ad to add to the cache.
	 * @throws CacheServiceException
	 *             Something happened adding the ad to the cache.
	 * @throws CouldNotCacheException
	 *             Something happened persisting the ad to the cache.
	 */
	public void addToCache(Ad ad) throws CacheServiceException, CouldNotCacheException {
		try {
			if (! monitors.getExternalStorageMonitor().ismExternalStorageAvailable()) {
				throw new CouldNotCacheException("There is no SDCard mounted in the device.");
			}

			// The ad row is created first and its files written second. If writing fails, the row
			// is deleted, so no entry is left without files. The update afterwards stores the
			// resources path and HTML URI that persistAd set.
			Ad toCache = adDAO.createAd(ad, cache);
			try {
				persistAd(toCache);
			} catch (CouldNotCacheException e) {
				adDAO.deleteAd(toCache);
				throw e;
			}
			adDAO.update(toCache);
		} catch (CouldNotCacheException e) {
			// Rethrown unwrapped, so callers can tell a caching failure apart from other errors.
			throw e;
		} catch (Exception e) {
			throw new CacheServiceException(e);
		}
	}

	/**
	 * Remove the ad cache from the persistent storage.
	 * 
	 * @throws CacheServiceException
	 *             Something happened while removing the ad cache from the
	 *             persistent storage.
	 */
	public void delete() throws CacheServiceException {
		try {
			cacheDAO.deleteCache(cache);
		} catch (Exception e) {
			throw new CacheServiceException(e);
		}
	}

	/**
	 * Empties the ad cache.
	 * 
	 * @throws CacheServiceException
	 *             Something happened while emptying the ad cache.
	 */
	public void clean() throws CacheServiceException {
		try {
			// Removes the ads but keeps the cache row; delete removes the cache row itself.
			List<Ad> ads = adDAO.getAds(cache);
			for(Ad next : ads) {
				adDAO.deleteAd(next);
			}
		} catch (Exception e) {
			throw new CacheServiceException(e);
		}
	}

	/**
	 * Persists the ad in the storage.
	 * 
	 * @param ad
	 *            Ad to persist.
	 * @throws CouldNotCacheException
	 *             Something happened persisting the ad.
	 */
	private void persistAd(Ad ad) throws CouldNotCacheException {

		try {
			String baseURL;
			// External storage is used when writable, otherwise DATA_PATH.
			if (monitors.getExternalStorageMonitor().ismExternalStorageWriteable()) {
				baseURL = Environment.getExternalStorageDirectory().getAbsolutePath();
			} else {
				baseURL = DATA_PATH;
			}

			CachePathBuilder cachePathBuilder = new CachePathBuilder();
			String localCachePath = cachePathBuilder.buildCachePath(baseURL, context, ad.hashCode());
			
			GarvevoHtmlBuilder garvevoHtmlBuilder = new GarvevoHtmlBuilder(mraidUtilityController);
			ad.setResourcesPath(localCachePath);
			GarvevoHtmlBuilder.AdPath path = garvevoHtmlBuilder.buildMraidCachedHtml(context, ad, localCachePath);
			ad.setHmlURI(path.getCacheServerPath());

			// Runs last, after the HTML URI is set. Any exception here becomes
			// CouldNotCacheException, which makes addToCache delete the row.
			adCacher.cache(ad);
		} catch (Exception e) {
			throw new CouldNotCacheException("An error occurred while caching the ad.", e);
		}
	}

}
