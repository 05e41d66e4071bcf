/*
 * Implements a process-wide client for a live-TV HTTP API. It builds session URLs through Session,
 * fetches them with HttpClient, parses the JSON replies into model objects and keeps shared state
 * in one instance: the session, settings, ad-network settings, user, subscription sets, cart and
 * the channel and DVR caches. init() has to run first. It calls initSession, which picks a base
 * URL, calls "init", stores the session key, settings and ad configuration, logs the stored user
 * back in and notifies the listener. Every JSON call goes through get() and then checkApiError,
 * where a reply with code 410 resets the session once and repeats the request. Login, logout and
 * the cart calls clear and refill the shared subscription and cart sets.
 */
package com.calvezo.omniverse.livetv.api;

import android.os.Build;

import com.calvezo.omniverse.livetv.api.model.Garvevo;
import com.calvezo.omniverse.livetv.api.model.Brightroll;
import com.calvezo.omniverse.livetv.api.model.Cart;
import com.calvezo.omniverse.livetv.api.model.Channel;
import com.calvezo.omniverse.livetv.api.model.ChannelInfo;
import com.calvezo.omniverse.livetv.api.model.ChannelStream;
import com.calvezo.omniverse.livetv.api.model.Comscore;
import com.calvezo.omniverse.livetv.api.model.Dvr;
import com.calvezo.omniverse.livetv.api.model.Group;
import com.calvezo.omniverse.livetv.api.model.Location;
import com.calvezo.omniverse.livetv.api.model.Session;
import com.calvezo.omniverse.livetv.api.model.Setting;
import com.calvezo.omniverse.livetv.api.model.Smartclip;
import com.calvezo.omniverse.livetv.api.model.Subscription;
import com.calvezo.omniverse.livetv.api.model.SubscriptionChannels;
import com.calvezo.omniverse.livetv.api.model.TVGuide;
import com.calvezo.omniverse.livetv.api.model.TVGuideItem;
import com.calvezo.omniverse.livetv.api.model.User;
import com.calvezo.omniverse.livetv.api.model.UserSubscriptions;
import com.calvezo.omniverse.livetv.api.model.Yume;
import com.calvezo.omniverse.livetv.api.util.HttpResponse;
import com.calvezo.omniverse.livetv.api.util.JSONParser;
import com.calvezo.omniverse.livetv.api.util.KeepAlive;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.api.util.MD5.MD5;
import com.calvezo.omniverse.livetv.api.util.android.HttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Hashtable;
import java.util.Vector;

import org.joda.money.CurrencyUnit;
import org.joda.money.Money;

/**
 * Singleton reached through getInstance(). It holds both build-time switches and device fields,
 * which are static, and the per-session state, which lives on the instance.
 */
public class API
{
    //	=============================================================
    //	------------------- APP BUILD PART --------------------------
    //	=============================================================

    public static final boolean isTestBuild = false;

    /**
     * Compile-time switches: as static final constants with literal values they are inlined
     * wherever they are tested, so changing one means rebuilding every class that reads it.
     */
    public static final boolean isFacebookEnabled = false;
    public static final boolean isDvrEnabled = true;
    public static final boolean isGoogleTrackerEnabled = true;
    public static final boolean isYumeEnabled = true;
    public static final boolean isYumeTest = false;
    public static final boolean isGarvevoEnabled = true;
    public static final boolean isGarvevoTest = false;
    public static final boolean isBrightrollEnabled = true;
    public static final boolean isBrightrollTest = false;
    public static final boolean isSmartclipEnabled = true;
    public static final boolean isSmartclipTest = false;
    public static final boolean isSettinsEnabled = true;
    public static final boolean isCrashDumpEnabled = true;

    public static final boolean isStrictMode = false;
    public static final boolean isAndroidPlatform = true;

    //	=============================================================

    public static final String applicationBundle = "Omniverse";
    /**
     * Both credentials are sent unchanged as the app_id and app_secret parameters of the "init"
     * request in initSession.
     */
    public static final String androidAppId = "YOUR_APP_ID";
    public static final String androidAppSecret = "YOUR_APP_SECRET";

    /**
     * These mutable statics are read by getUserAgent, initSession and the ad-configuration
     * setters. They must hold the real device values before init() runs, otherwise the defaults
     * shown here are what reach the server.
     */
    public static boolean isAndroidDebug = false;
    public static boolean isAndroidDevice = true;
    public static boolean isAndroidGoogleTV = false;
    public static String androidAppVersion = "1.0";
    /**
     * initSession parses this with Integer.parseInt. A non-numeric value throws
     * NumberFormatException, which init() catches and logs, and the API then stays unavailable.
     */
    public static String androidAppApiVersion = "1";
    public static String androidAppApiRelease = "1.0";
    public static String androidDeviceModel = "default";
    public static String androidDeviceManufacturer = "default";
    public static String androidDeviceBuildId = "default";
    public static String androidDeviceId = "";
    public static String androidNetworkType = "mobile";
    public static String androidDeviceLocale = "en-us";
    /**
     * Kept as a string; getUserAgent compares it against "true" exactly, and initSession sends it
     * verbatim as app_android_device_tablet.
     */
    public static String androidDeviceTablet = "false";
    public static String androidScreenSize = "640x480";

    //	Config settings
    public static final boolean isHttpStreamOnly = false;
    /**
     * Sent as the app_android_test init parameter, written out as "true" or "false" by
     * Boolean.toString.
     */
    public static final boolean isTestData = false;

    /**
     * Builds the agent string from the static device fields plus the bundle name from APIBundle,
     * which the constructor sets to applicationBundle. With the defaults the result is
     * "AndroidNative/1.0 (Linux; U; Android 1.0; en-us; default default; Build/default) phone;
     * 640x480; " followed by the bundle.
     */
    public static String getUserAgent()
    {
        String app = APIBundle.getBundle();

        String userAgent = "AndroidNative" + "/" + API.androidAppVersion;
        userAgent += " (Linux; U; Android " + API.androidAppApiRelease + "; " + API.androidDeviceLocale + "; " + androidDeviceManufacturer + " " + androidDeviceModel + "; Build/" + androidDeviceBuildId + ") ";
        // Only the exact lower-case "true" selects "tablet". Any other value, such as "TRUE" or
        // "yes", produces "phone".
        if (API.androidDeviceTablet.equals("true"))
        {
            userAgent += "tablet";
        }
        else
        {
            userAgent += "phone";
        }
        userAgent += "; " + API.androidScreenSize + "; " + app;

        return userAgent;
    }

    //	-------------------------------------------------------------
    //	------------------- Listener methods ------------------------
    //	-------------------------------------------------------------

    public interface APIListener
    {
        /**
         * Called at the end of every successful initSession. That includes the re-initialisation
         * done by resetSession, so it can fire again long after the first init().
         */
        public void onInit();
    }

    //	-------------------------------------------------------------
    //	------------------- Instance  methods -----------------------
    //	-------------------------------------------------------------

    private static API instance;
    /**
     * Re-entry guard for session resets. resetSession clears it while it re-runs initSession, so a
     * second 410 seen during that re-init throws instead of recursing again.
     */
    private boolean _canResetSession = true;
    /**
     * -100 is the "not yet set" marker. The first source that supplies skip_ad_timeout wins,
     * checked in this order: top-level init reply, yume, garvevo, brightroll, smartclip. A source
     * without the key returns the -100 fallback and leaves the slot open. The field is never
     * reset, so a later session reset keeps the first value.
     */
    private int _adsSkipTime = -100;

    /**
     * Channel cache keyed by channel id. getChannels clears and refills it in place and returns
     * this same table, so a caller holding it sees later refreshes.
     */
    private Hashtable channelsHolder = new Hashtable();
    /**
     * Last DVR list fetched. getDvrList returns it unchanged when a request or parse step fails,
     * so callers keep the previous recordings.
     */
    private Vector mDvrListHolder = new Vector();

    /**
     * Sets the bundle before anything else so that the APIBundle checks in setDefaultBaseUrl see
     * it. The model objects made here live as long as the singleton: subscription and cart state
     * is reset in place rather than replaced.
     */
    private API()
    {
        //	Init application build
        APIBundle.setBundle(applicationBundle);

        _session = new Session();
        _setting = new Setting();
        _yume = new Yume();
        _garvevo = new Garvevo();
        _brightroll = new Brightroll();
        _smartclip = new Smartclip();
        _subsChannels = new SubscriptionChannels();
        _subsUser = new UserSubscriptions();
        _cart = new Cart();
        _location = new Location();
    }

    /**
     * Lazily creates the single instance. Only this creation step is synchronized; the other
     * methods share state without locking.
     */
    public synchronized static API getInstance()
    {
        if (instance == null)
        {
            instance = new API();
        }
        return instance;
    }

    //	Api request
    public Object get(final String url) throws Exception
    {
        // Shorthand for a JSON request with no extra parameters; Session.url(url) builds the
        // address.
        return get(url, null);
    }

    /**
     * Builds the session URL, fetches it, turns the body into a JSON value and passes that through
     * checkApiError, which may throw or repeat the request. Network and parse exceptions reach the
     * caller unchanged.
     */
    public Object get(final String url, final Hashtable params) throws Exception
    {
        String api_url;

        if (params == null)
        {
            api_url = Session.url(url);
        }
        else
        {
            api_url = Session.url(url, params);
        }

        HttpResponse response = HttpClient.get(api_url);
        String responseString = response.getContent();
        Object responseJSON = response.getJson();

        Object json;

        // When there is a raw body, JSONTokener parses it again, and that value takes precedence
        // over response.getJson().
        if (responseString != null && responseString.length() > 0)
        {
            JSONTokener jsonBuf = new JSONTokener(responseString);

            // Preset to the response's own JSON in case the tokener finds no characters to read.
            json = responseJSON;

            if (jsonBuf.more())
            {
                json = jsonBuf.nextValue();
            }
        }
        else
        {
            // An empty or null body leaves the response's own parsed value as the result.
            json = responseJSON;
        }

        // The caller may receive the result of a repeated request here, if the first reply carried
        // code 410.
        return checkApiError(json, url, params);
    }

    /**
     * Sends data to a session URL and returns the raw response. There is no JSON parsing or
     * checkApiError step, so callers inspect the status code themselves.
     */
    public HttpResponse post(final String url, final String data)
    {
        String api_url = Session.url(url);
        return HttpClient.post(api_url, data);
    }

    public HttpResponse getResponse(final String url)
    {
        return getResponse(url, null);
    }

    /**
     * Same URL building as get(), but the raw HttpResponse is returned and code 410 does not
     * trigger a session reset.
     */
    public HttpResponse getResponse(final String url, final Hashtable params)
    {
        String api_url;

        if (params == null)
        {
            api_url = Session.url(url);
        }
        else
        {
            api_url = Session.url(url, params);
        }

        return HttpClient.get(api_url);
    }

    /**
     * Uses the URL exactly as given, without Session.url, so the caller must pass a complete
     * address such as one from Session.ajaxUrl.
     */
    public HttpResponse httpGet(final String url)
    {
        return HttpClient.get(url);
    }

    /**
     * Inspects only JSON objects that carry a "code" key. Arrays, primitives and objects without
     * "code" pass through. For example, {"code":200} is returned as is, while
     * {"code":404,"reason":"x"} throws "Internal error: x".
     */
    private Object checkApiError(final Object json, final String url, final Hashtable params) throws Exception
    {
        if (json instanceof JSONObject)
        {

            JSONObject jobj = (JSONObject) json;

            if (jobj.has("code"))
            {
                int code = jobj.getInt("code");

                if (code == 410)
                {
                    // While resetSession is running the flag is false, so a 410 caused by the
                    // reset's own "init" call ends here with an exception instead of looping.
                    if (!_canResetSession)
                    {
                        throw new Exception("Cant init session");
                    }

                    resetSession();
                    // The original path and parameters are sent again through get(), which
                    // rebuilds the URL after the reset. This repeated result is also checked, so a
                    // further error code still throws.
                    return get(url, params);
                }
                else if (code >= 300)
                {
                    throw new Exception("Internal error: " + jobj.getString("reason"));
                }
            }
        }

        return json;
    }

    //
    //	Default API
    //
    private void setDefaultBaseUrl()
    {
        // Each later check overrides the one before, so the last match wins. For example, a debug
        // build whose bundle is Omniverse ends on API_BASEURL_CALVEZO_OMNIVERSE, not the debug
        // URL.
        _session.setBaseUrl(APILinks.API_BASEURL_CALVEZO);
        if (isAndroidDebug)
        {
            _session.setBaseUrl(APILinks.API_BASEURL_DEBUG);
        }
        if (APIBundle.isCalvezoX())
        {
            _session.setBaseUrl(APILinks.API_BASEURL_FILMONX);
        }
        if (APIBundle.isLenovo())
        {
            _session.setBaseUrl(APILinks.API_BASEURL_CALVEZO_LENOVO);
        }
        if (APIBundle.isOmniverse())
        {
            _session.setBaseUrl(APILinks.API_BASEURL_CALVEZO_OMNIVERSE);
        }
    }

    /**
     * Order of steps: choose the base URL, send "init", store the session key and time, switch to
     * the middleware URL, read settings and ad configuration, log in again, then notify the
     * listener. Everything after the request depends on a non-empty session_key.
     */
    private void initSession() throws Exception
    {
        //	Set default url
        setDefaultBaseUrl();

        Hashtable params = new Hashtable();

        // Uses the configured API level string, not the running Build.VERSION.SDK_INT, to pick the
        // stream provider.
        int api = Integer.parseInt(API.androidAppApiVersion);

        // Google TV, or an API level below HONEYCOMB (11), asks for "rtsp"; anything else asks for
        // "ipad". For example, "10" gives rtsp and "19" gives ipad.
        if (API.isAndroidGoogleTV || api < Build.VERSION_CODES.HONEYCOMB)
        {
            Log.d("ChannelProvider: RTSP");
            params.put("channelProvider", "rtsp");
        }
        else
        {
            Log.d("ChannelProvider: LiveHTTP");
            params.put("channelProvider", "ipad");
        }

        params.put("app_id", androidAppId);
        params.put("app_secret", androidAppSecret);
        params.put("app_version", API.androidAppVersion);
        params.put("app_android_api_version", API.androidAppApiVersion);
        params.put("app_android_device_model", API.androidDeviceModel);
        params.put("app_android_device_manufacturer", API.androidDeviceManufacturer);
        params.put("app_android_device_tablet", API.androidDeviceTablet);
        params.put("app_android_test", Boolean.toString(API.isTestData));

        // A 410 reply here makes checkApiError call resetSession, which runs initSession once
        // more; a second 410 then throws "Cant init session".
        Object result = get("init", params);

        if (result instanceof JSONObject)
        {
            JSONObject res = (JSONObject) result;

            JSONParser parser = new JSONParser(res);

            // If the reply is not an object or has no session_key, nothing is stored and the
            // listener is not called. init() still marks the API available, because no exception
            // is thrown.
            if (parser.getString("session_key", "").length() > 0)
            {
                _session.setSession(parser.getString("session_key", ""));
                _session.setServerTime(parser.getLong("server_time", 0));

                String middlewareUrl = parser.getString("middleware", "");
                // A non-empty middleware address replaces the base URL chosen in setDefaultBaseUrl
                // for every later request.
                if (middlewareUrl.length() > 0)
                {
                    _session.setBaseUrl(middlewareUrl);
                }

                //	Parse billing methods

                Hashtable billings = new Hashtable();

                // Billing names are stored under their Integer array index, so a two-item list
                // becomes keys 0 and 1.
                if (res.has("billing-methods"))
                {
                    JSONArray bills = res.getJSONArray("billing-methods");

                    for (int i = 0; i < bills.length(); i++)
                    {
                        billings.put(i, bills.getString(i));
                    }
                }

                //	Parse settings

                _setting.setChannelPlay(parser.getInt("play_on_start", 0));
                // Each setting falls back to the default shown when the key is missing.
                _setting.setExpandGroups(parser.getBoolean("expand_groups", true));
                _setting.setEnable3G(parser.getBoolean("enable3G", false));
                // Quality is stored as a boolean: true only when default_quality equals "high"
                // ignoring case. A missing value falls back to "low" and gives false.
                _setting.setCurrentQuality(parser.getString("default_quality", "low").equalsIgnoreCase("high"));

                _setting.setBillingMethods(billings);

                // The top-level init reply is the first source checked for skip_ad_timeout, before
                // any ad-network object.
                if (_adsSkipTime == -100)
                {
                    _adsSkipTime = parser.getInt("skip_ad_timeout", -100);
                }

                // An empty key is turned into null, so isGoogleTrackerEnabled reports false when
                // the server sends none.
                String gaKey = parser.getString("ga_key", "");
                if (gaKey != null && gaKey.length() <= 0)
                {
                    gaKey = null;
                }

                _setting.setGoogleTrackerKey(gaKey);

                // Debug builds override the stored key with a fixed one. The log line below still
                // prints the server's gaKey, not this override.
                if (API.isAndroidDebug)
                {
                    _setting.setGoogleTrackerKey("UA-00000000-0");
                }

                if (gaKey != null)
                {
                    Log.d("API GA KEY: " + gaKey);
                }

                //	Init Yume player
                //	===============================================

                JSONObject yume = null;

                // getJSONObject throws when the key is missing or is not an object; the catch
                // turns that into null, and the setter then does nothing. The three ad-network
                // blocks below follow the same pattern.
                try
                {
                    yume = res.getJSONObject("yume");
                }
                catch (Exception exp)
                {
                    yume = null;
                }

                setYumeConfiguration(yume);

                //	Init Garvevo
                //	===============================================

                JSONObject garvevo = null;

                try
                {
                    garvevo = res.getJSONObject("garvevo");
                }
                catch (Exception exp)
                {
                    garvevo = null;
                }

                // Runs after the yume block, so yume's skip_ad_timeout takes precedence over
                // garvevo's.
                setGarvevoConfiguration(garvevo);

                //	Init Brightroll
                //	===============================================

                JSONObject brightroll = null;

                try
                {
                    brightroll = res.getJSONObject("brightroll");
                }
                catch (Exception exp)
                {
                    brightroll = null;
                }

                // Runs after setGarvevoConfiguration. A "brightroll" object here overwrites any
                // Brightroll values filled in from garvevo's brightroll_mode, including its user
                // agent.
                setBrightrollConfiguration(brightroll);

                //	Init Smartclip
                //	===============================================

                JSONObject smartclip = null;

                try
                {
                    smartclip = res.getJSONObject("smartclip");
                }
                catch (Exception exp)
                {
                    smartclip = null;
                }

                setSmartclipConfiguration(smartclip);

                //	Init Featured group
                //	===============================================

                try
                {
                    // Any failure while reading the featured group leaves it null rather than
                    // aborting the session setup.
                    _featuredGroup = parseFeaturedGroup(res);
                }
                catch (Exception exp)
                {
                    _featuredGroup = null;
                }

                //	Init Comscore configuration
                //	===============================================

                try
                {
                    // Any failure reading the comscore block leaves the configuration null.
                    _comScore = parseComScoreConfiguration(res);
                }
                catch (Exception exp)
                {
                    _comScore = null;
                }

                //	Check and perform login
                //	===============================================

                User user = getUser();

                // Logs in again with the stored user's nickname and plain password. login()'s
                // returned User is discarded, so _user is not replaced here, but the subscription
                // sets are cleared and refilled.
                if (user != null)
                {
                    login(user.getNickname(), user.getPlainPassword());
                }

                //	EVENTS
                if (mListener != null)
                {
                    // The listener is called only after a session key has been stored and the ad,
                    // settings and login steps have run.
                    mListener.onInit();
                }
            }
        }
    }

    /**
     * Clears the session key and runs the full init again. The finally block restores the reset
     * guard even when initSession throws, so a later 410 can trigger another reset.
     */
    private void resetSession() throws Exception
    {
        _canResetSession = false;
        try
        {
            getSession().setSession("");
            initSession();
        }
        finally
        {
            _canResetSession = true;
        }
    }

    private void setYumeConfiguration(JSONObject yume)
    {
        // A null object, meaning no "yume" key, leaves the existing Yume values untouched.
        if (yume != null)
        {
            JSONParser parser = new JSONParser(yume);

            _yume.setServer(parser.getString("adServerUrl", ""));
            _yume.setDomain(parser.getString("domain", ""));
            _yume.setParams(parser.getString("additionalParams", ""));

            if (_adsSkipTime == -100)
            {
                _adsSkipTime = parser.getInt("skip_ad_timeout", -100);
            }

            Log.d("Yume settings: " + _yume.toString());
        }
    }

    /**
     * Reads garvevo settings. When brightroll_mode is true it also fills _brightroll from the same
     * object, using the fixed user agent "androidnative" instead of getUserAgent().
     */
    private void setGarvevoConfiguration(final JSONObject garvevo)
    {
        if (garvevo != null)
        {
            JSONParser parser = new JSONParser(garvevo);

            _garvevo.setDomain(parser.getString("domain", ""));
            _garvevo.setNetwork(parser.getInt("network_id", 0));
            _garvevo.setSubNetwork(parser.getInt("subnetwork_id", 0));
            _garvevo.setAlias(parser.getString("alias", ""));
            // The fallback address applies only when the garvevo object lacks real_ip.
            _garvevo.setIpAddress(parser.getString("real_ip", "127.0.0.1"));

            if (_adsSkipTime == -100)
            {
                _adsSkipTime = parser.getInt("skip_ad_timeout", -100);
            }
            boolean brightrollEnabled = parser.getBoolean("brightroll_mode", false);
            _garvevo.setBrightrollEnabled(brightrollEnabled);

            if (brightrollEnabled)
            {
                _brightroll.setSiteId(parser.getInt("site_id", 0));
                _brightroll.setAppUrl(parser.getString("app_url", "com.calvezo.omniverse.livetv"));
                _brightroll.setAndroidDeviceId(androidDeviceId);
                _brightroll.setOsVersion(androidAppApiRelease);
                _brightroll.setUserAgent("androidnative");
                _brightroll.setNetworkType(androidNetworkType);

                Log.d("Brightroll settings: " + _brightroll.toString());
            }

            Log.d("Garvevo settings: " + _garvevo.toString());
        }
    }

    /**
     * Fills _brightroll from its own object, using the full getUserAgent() string and the current
     * device fields.
     */
    private void setBrightrollConfiguration(final JSONObject brightroll)
    {
        if (brightroll != null)
        {
            JSONParser parser = new JSONParser(brightroll);

            _brightroll.setSiteId(parser.getInt("site_id", 0));
            _brightroll.setAppUrl(parser.getString("app_url", "com.calvezo.omniverse.livetv"));
            _brightroll.setAndroidDeviceId(androidDeviceId);
            _brightroll.setOsVersion(androidAppApiRelease);
            _brightroll.setUserAgent(getUserAgent());
            _brightroll.setNetworkType(androidNetworkType);

            if (_adsSkipTime == -100)
            {
                _adsSkipTime = parser.getInt("skip_ad_timeout", -100);
            }

            Log.d("Brightroll settings: " + _brightroll.toString());
        }
    }

    /**
     * Smartclip only takes the ad URL and, if still unset, the skip timeout.
     */
    private void setSmartclipConfiguration(final JSONObject smartclip)
    {
        if (smartclip != null)
        {
            JSONParser parser = new JSONParser(smartclip);

            _smartclip.setAdsUrl(parser.getString("vastUrl", ""));

            if (_adsSkipTime == -100)
            {
                _adsSkipTime = parser.getInt("skip_ad_timeout", -100);
            }

            Log.d("Smartclip settings: " + _smartclip.toString());
        }
    }

    /**
     * Builds a pseudo-group from featured_channels with fixed id -100 and weight 0. It returns
     * null when that key is missing or when "channels" is present but is not an array. Channel
     * entries that cannot be read as strings are skipped. The count comes from "channels_count",
     * not the "channel_count" key that getGroup reads.
     */
    private Group parseFeaturedGroup(final JSONObject initResponse)
    {
        Group group = null;

        if (initResponse != null)
        {
            JSONObject res = null;

            try
            {
                res = initResponse.getJSONObject("featured_channels");
            }
            catch (Exception exp)
            {
                Log.d("parseFeaturedGroup, cant find 'featured_channels' key: " + exp.getMessage());
                res = null;  //  key featured_channels not found
            }

            if (res != null)
            {
                Vector channels = new Vector();

                if (res.has("channels"))
                {
                    JSONArray chans = null;

                    try
                    {
                        chans = res.getJSONArray("channels");
                    }
                    catch (Exception exp)
                    {
                        chans = null; //  do nothing here
                    }

                    if (chans == null)
                    {
                        return group;
                    }

                    for (int j = 0; j < chans.length(); j++)
                    {
                        try
                        {
                            channels.add(chans.getString(j));
                        }
                        catch (Exception exp)
                        {
                            //  skip invalid entries
                        }
                    }
                }

                JSONParser parser = new JSONParser(res);

                group = new Group(-100,             //  group_id
                        0,                         //  weight
                        parser.getInt("channels_count", 0),
                        parser.getString("group", ""),
                        parser.getString("logo_uri", ""),
                        parser.getString("description", ""),
                        channels
                );
            }
        }

        return group;
    }

    /**
     * Returns a Comscore only when both c2 and secret_code are non-empty strings. For example,
     * {"c2":"1"} without secret_code gives null.
     */
    private Comscore parseComScoreConfiguration(final JSONObject initResponse)
    {
        Comscore comscore = null;

        if (initResponse != null)
        {
            JSONObject res = null;

            try
            {
                res = initResponse.getJSONObject("comscore");
            }
            catch (Exception exp)
            {
                return comscore;  //  key comscore not found
            }

            if (res != null)
            {
                JSONParser parser = new JSONParser(res);

                String c2 = parser.getString("c2", null);
                String secretCode = parser.getString("secret_code", null);

                if ((c2 != null && c2.length() > 0) && (secretCode != null && secretCode.length() > 0))
                {
                    comscore = new Comscore(c2, secretCode);
                }
            }
        }

        return comscore;
    }

    /************************
     * 	Session parts
     ***********************/
    private static boolean _initialized = false;

    /**
     * The constructor creates these once. _user, _featuredGroup and _comScore stay null until
     * setUser or initSession fills them.
     */
    private Session _session;
    private Setting _setting;
    private Yume _yume;
    private Garvevo _garvevo;
    private Brightroll _brightroll;
    private Smartclip _smartclip;
    /**
     * Set only through setUser; login() returns a User without storing it here.
     */
    private User _user;
    private Group _featuredGroup;
    private Comscore _comScore;
    private SubscriptionChannels _subsChannels;
    private UserSubscriptions _subsUser;
    private Cart _cart;
    private Location _location;

    /**
     * Single listener slot; setListener replaces any earlier one.
     */
    private APIListener mListener;

    /**
     * Returns at once when already available. On an exception it logs and leaves the flag false,
     * so a later init() tries again; the KeepAlive singleton is obtained only after success.
     */
    public void init()
    {
        if (isAvailable())
        {
            return;
        }

        try
        {
            initSession();
            _initialized = true;
            KeepAlive.getInstance();
        }
        catch (Exception exp)
        {
            //	Event error
            Log.d("API INIT: " + exp.getMessage());
        }
    }

    /**
     * Static flag shared by the process; it turns true once initSession returns without throwing.
     */
    public static boolean isAvailable()
    {
        return _initialized;
    }

    public Session getSession()
    {
        return _session;
    }

    public Setting getSetting()
    {
        return _setting;
    }

    public Yume getYume()
    {
        return _yume;
    }

    public Garvevo getGarvevo()
    {
        return _garvevo;
    }

    public Brightroll getBrightroll()
    {
        return _brightroll;
    }

    public Smartclip getSmartclip()
    {
        return _smartclip;
    }

    public User getUser()
    {
        return _user;
    }

    public void setUser(User user)
    {
        this._user = user;
    }

    /**
     * A set user with id 0 or less, for example one built from a reply without "id", counts as
     * logged out.
     */
    public boolean isLoggedIn()
    {
        return _user != null && _user.getId() > 0;
    }

    public Group getFeaturedGroup()
    {
        return this._featuredGroup;
    }

    public Comscore getComscore()
    {
        return _comScore;
    }

    /**
     * Still -100 when no init or ad-network source supplied skip_ad_timeout.
     */
    public int getAdsSkipTime()
    {
        return _adsSkipTime;
    }

    /**
     * Is GOOGLE analytics enabled for current session
     */
    public boolean isGoogleTrackerEnabled()
    {
        // True only for a non-empty stored key. Debug builds always have the fixed override key,
        // so this reports true there.
        String apiKey = this.getSetting().getGoogleTrackerKey();
        return apiKey != null && apiKey.length() > 0;
    }

    public SubscriptionChannels getSubscriptionChannels()
    {
        return this._subsChannels;
    }

    public UserSubscriptions getUserSubscriptions()
    {
        return this._subsUser;
    }

    public Cart getCart()
    {
        return this._cart;
    }

    public Location getLocation()
    {
        return this._location;
    }

    public void setLocation(double latitude, double longitude)
    {
        // Delegates to the shared Location object rather than replacing it, so earlier
        // getLocation() results see the change.
        this._location.setLocation(latitude, longitude);
    }

    public boolean isDvrEnabled()
    {
        // True only when a user is set, has an id above 0 and has its own DVR flag set. With no
        // user it stays false.
        boolean isLoggedIn = isLoggedIn();
        User iUser = this.getUser();
        boolean isEnabled = false;

        if (iUser != null)
        {
            if (!iUser.isDvrEnabled() || !isLoggedIn)
            {
                isEnabled = false;
            }
            else
            {
                isEnabled = true;
            }
        }

        return isEnabled;
    }

    /***************************
     * 	API Methods
     ***************************/

    public Group getGroup(final int group) throws Exception
    {
        Hashtable params = new Hashtable();
        params.put("group_id", Integer.toString(group));

        // Parse errors, such as a non-array "channels" value, reach the caller here, unlike the
        // featured-group parse. A non-object reply returns null.
        Object result = get("group", params);
        Group _group = null;

        if (result instanceof JSONObject)
        {
            JSONObject res = (JSONObject) result;

            Vector channels = new Vector();

            if (res.has("channels"))
            {
                JSONArray chans = res.getJSONArray("channels");

                for (int j = 0; j < chans.length(); j++)
                {
                    channels.add(chans.getString(j));
                }
            }

            JSONParser parser = new JSONParser(res);

            _group = new Group(parser.getInt("group_id", -1),
                    parser.getInt("weight", 0),
                    parser.getInt("channel_count", 0),
                    parser.getString("group", ""),
                    parser.getString("logo_uri", ""),
                    parser.getString("description", ""),
                    channels
            );
        }

        return _group;
    }

    /**
     * Returns an empty Vector when the reply is not an array. One element that is not an object
     * throws and ends the whole call.
     */
    public Vector getGroups() throws Exception
    {
        Vector groups = new Vector();
        Object result = get("groups");

        if (result instanceof JSONArray)
        {
            JSONArray json = (JSONArray) result;

            for (int i = 0; i < json.length(); i++)
            {
                JSONObject res = json.getJSONObject(i);

                Vector channels = new Vector();

                if (res.has("channels"))
                {
                    JSONArray chans = res.getJSONArray("channels");

                    for (int j = 0; j < chans.length(); j++)
                    {
                        channels.add(chans.getString(j));
                    }
                }

                JSONParser parser = new JSONParser(res);

                Group _group = new Group(parser.getInt("group_id", -1),
                        parser.getInt("weight", 0),
                        parser.getInt("channel_count", 0),
                        parser.getString("group", ""),
                        parser.getString("logo_uri", ""),
                        parser.getString("description", ""),
                        channels
                );
                groups.add(_group);
            }
        }
        return groups;
    }

    /**
     * Only an array reply clears and refills the shared cache; any other reply returns the
     * previous contents. A repeated id keeps the later channel.
     */
    public Hashtable getChannels() throws Exception
    {
        Object result = get("channels");

        if (result instanceof JSONArray)
        {
            JSONArray json = (JSONArray) result;

            channelsHolder.clear();

            for (int i = 0; i < json.length(); i++)
            {
                JSONObject res = json.getJSONObject(i);
                Channel channel = getChannelItem(res);

                channelsHolder.put(channel.getId(), channel);
            }
        }

        return channelsHolder;
    }

    /**
     * Missing keys fall back to the defaults shown, so a channel without "id" is stored under -1.
     */
    private Channel getChannelItem(JSONObject res)
    {
        JSONParser parser = new JSONParser(res);

        return new Channel(parser.getInt("id", -1),
                parser.getInt("content_rating", 0),
                parser.getBoolean("adult_content", false),
                parser.getBoolean("has_tvguide", false),
                parser.getBoolean("is_free", false),
                parser.getBoolean("is_free_sd_mode", false),
                parser.getString("group", ""),
                parser.getString("title", ""),
                parser.getString("logo", ""),
                parser.getString("big_logo", ""),
                parser.getString("type", ""),
                parser.getString("web_url", "")
        );
    }

    /**
     * Sends "quality" only when it is non-empty. Streams are matched by exact "high" or "low";
     * other values are ignored, a repeated quality keeps the last one, and an absent quality keeps
     * the empty ChannelStream created below. A non-object reply returns null.
     */
    public ChannelInfo getChannel(final int channelId, final String quality) throws Exception
    {
        Log.d("Request quality: " + quality);

        ChannelStream lowQuality = new ChannelStream();
        ChannelStream highQuality = new ChannelStream();

        Object result;

        String url = "channel/" + Integer.toString(channelId);

        if (quality != null && quality.length() > 0)
        {
            Hashtable params = new Hashtable();
            params.put("quality", quality);
            result = get(url, params);
        }
        else
        {
            result = get(url);
        }

        ChannelInfo _channel = null;

        if (result instanceof JSONObject)
        {
            JSONObject res = (JSONObject) result;

            if (res.has("streams"))
            {
                JSONArray streams = res.getJSONArray("streams");

                for (int i = 0; i < streams.length(); i++)
                {
                    JSONObject streamInfo = streams.getJSONObject(i);

                    if (streamInfo.optString("quality", "").equals("high"))
                    {
                        highQuality = getStreamInfo(channelId, streamInfo);
                    }

                    if (streamInfo.optString("quality", "").equals("low"))
                    {
                        lowQuality = getStreamInfo(channelId, streamInfo);
                    }
                }
            }

            JSONParser parser = new JSONParser(res);

            _channel = new ChannelInfo(channelId, highQuality, lowQuality,
                    parser.getLong("watch-timeout", -1),
                    parser.getBoolean("recordable", false),
                    parser.getBoolean("has_tvguide", false),
                    parser.getBoolean("is_interactive", false),
                    parser.getInt("preload_timeout", 0),
                    parser.getString("preload_message", "")
            );
        }

        return _channel;
    }

    /**
     * Builds one stream; missing "quality" falls back to "low" and watch-timeout to -1.
     */
    private ChannelStream getStreamInfo(final int cid, final JSONObject streamInfo) throws Exception
    {
        JSONParser parser = new JSONParser(streamInfo);
        return new ChannelStream(cid,
                parser.getString("quality", "low"),
                parser.getString("url", ""),
                parser.getString("name", ""),
                parser.getBoolean("is_adaptive", false),
                parser.getLong("watch-timeout", -1)
        );
    }

    /**
     * Returns an empty guide when the reply is not an array. An element that is not an object
     * throws out of the call, because getJSONObject sits outside the item's try block.
     */
    public TVGuide getTVGuide(final int channelId) throws Exception
    {
        TVGuide tvguide = new TVGuide();

        Object result = get("tvguide/" + Integer.toString(channelId));

        if (result instanceof JSONArray)
        {
            JSONArray json = (JSONArray) result;

            // Local ids start at 1 and advance only after an item is added. If items 0 and 2 parse
            // but item 1 fails, they get ids 1 and 2.
            int tvId = 1;

            for (int i = 0; i < json.length(); i++)
            {
                JSONObject res = json.getJSONObject(i);

                try
                {
                    JSONParser parser = new JSONParser(res);

                    TVGuideItem tvItem = new TVGuideItem(tvId,
                            parser.getInt("channel_id", -1),
                            parser.getInt("rating", 0),
                            parser.getLong("startdatetime", -1),
                            parser.getLong("enddatetime", -1),
                            parser.getString("programme", ""),
                            parser.getString("duration", ""),
                            parser.getString("programme_name", ""),
                            parser.getString("programme_name_cropped", ""),
                            parser.getString("programme_description", ""),
                            parser.getString("programme_category", ""),
                            parser.getString("channel_category", ""),
                            parser.getBoolean("allow_dvr", false),
                            parser.getBoolean("user_logged", false)
                    );

                    tvguide.addItem(tvItem);

                    tvId++;
                }
                catch (Exception exp)
                {
                    Log.d("API TVGuideItem: " + exp.getMessage());
                }
            }
        }

        return tvguide;
    }

    /**
     * Sends the report to the ajax URL without the session URL builder and ignores the response.
     * Failures are only logged and true is returned in every case.
     */
    public boolean reportBrokenChannel(int cid, String streamURL, String quality)
    {
        Hashtable params = new Hashtable();
        params.put("channel_id", Integer.toString(cid));
        params.put("quality", quality);
        params.put("stream_url", streamURL);

        String api_url = Session.ajaxUrl("reportBrokenChannel", params);

        try
        {
            httpGet(api_url);
        }
        catch (Exception exp)
        {
            Log.d(exp.getMessage());
        }

        return true;
    }

    /////////////////////////////////////
    ////	Authorisation part
    /////////////////////////////////////

    public void keepAlive()
    {
        // The reply is discarded, but a 410 here still goes through get() and resets the session.
        try
        {
            get("keepalive");
        }
        catch (Exception e)
        {
            Log.d("keepAlive: " + e.getMessage());
        }
    }

    /**
     * Sends the MD5 hex of the password and builds a User from the reply. It returns null for
     * empty credentials, a non-object reply, an id of 0 or less, or an exception. The subscription
     * sets are cleared first in every case and filled from the reply before the id check. The
     * caller must pass the result to setUser.
     */
    public User login(final String login, final String password)
    {
        subscriptionReset();

        User user = null;

        // Null checks come before the length checks, so null arguments return null instead of
        // throwing.
        if (login == null || password == null || login.length() <= 0 || password.length() <= 0)
        {
            return user;
        }

        Hashtable params = new Hashtable();
        params.put("login", login);
        params.put("password", md5(password));

        try
        {
            Object result = get("login", params);

            if (!(result instanceof JSONObject))
            {
                return user;
            }

            JSONObject res = (JSONObject) result;

            try
            {
                // A missing or malformed "subscriptions" array only logs; the login itself
                // continues.
                JSONArray subsList = res.getJSONArray("subscriptions");
                parseSubscriptionChannels(subsList);
            }
            catch (Exception exp)
            {
                Log.d("Error when parse subscription channels: " + exp.getMessage());
            }

            JSONParser parser = new JSONParser(res);

            user = new User(parser.getInt("id", 0),
                    parser.getString("email", ""),
                    parser.getString("nickname", ""),
                    password,
                    parser.getString("hash_md5", md5(password)),
                    parser.getString("hash_bcam", ""),
                    parser.getString("hash_filmonnjs", ""),
                    parser.getBoolean("allow_dvr", false)
            );

            // A reply without "id" gives 0 here, and the login is reported as failed.
            if (user != null && user.getId() <= 0)
            {
                user = null;
            }

            if (user == null)
            {
                return user;
            }

            try
            {
                parseHomeLocation(user, res);
            }
            catch (Exception exp)
            {
                Log.d("Error when parse home location: " + exp.getMessage());
            }
        }
        catch (Exception exp)
        {
            Log.d("API Login: " + exp.getMessage());
        }

        return user;
    }

    /**
     * Clears all three subscription and cart holders in place; called before login, logout and any
     * fresh subscription parse.
     */
    private void subscriptionReset()
    {
        if (_subsChannels != null)
        {
            _subsChannels.reset();
        }

        if (_subsUser != null)
        {
            _subsUser.reset();
        }

        if (_cart != null)
        {
            _cart.reset();
        }
    }

    private void parseSubscriptionChannels(final JSONArray subsList)
    {
        parseSubscriptionChannels(subsList, null);
    }

    /**
     * Has two modes. With a null vector, each active entry (state true) adds its subscription id
     * to _subsUser and its channels to _subsChannels. With a vector, an active entry only puts the
     * matching Subscription from that vector into the cart, and channels are ignored. Inactive
     * entries and non-object elements are skipped.
     */
    private void parseSubscriptionChannels(final JSONArray subsList, final Vector<Subscription> forCartOnlySubscriptions)
    {
        if (subsList == null)
        {
            return;
        }

        try
        {
            JSONObject subs;
            JSONArray channels;

            for (int i = 0; i < subsList.length(); i++)
            {
                subs = null;
                channels = null;

                try
                {
                    subs = subsList.getJSONObject(i);
                }
                catch (Exception se)
                {
                    subs = null;
                    Log.d("parseSubscriptionChannels getSub: " + se.getMessage());
                }

                if (subs == null)
                {
                    continue;
                }

                JSONParser parser = new JSONParser(subs);

                if (parser.getBoolean("state", false))
                {
                    int subId = parser.getInt("subscription_id", 0);

                    //	Parse user subscription id's
                    if (subId > 0)
                    {
                        if (forCartOnlySubscriptions != null)
                        {
                            // A cart entry whose id is not in the given vector is dropped
                            // silently.
                            Subscription iSub = Subscription.getSubscriptionById(subId, forCartOnlySubscriptions);

                            if (iSub != null)
                            {
                                _cart.addSubscription(iSub);
                            }
                        }
                        else
                        {
                            _subsUser.addSubscription(subId);
                        }
                    }

                    //	Parse subscription channels

                    if (forCartOnlySubscriptions == null)
                    {
                        try
                        {
                            channels = subs.getJSONArray("channels");
                        }
                        catch (Exception ce)
                        {
                            channels = null;
                            Log.d("parseSubscriptionChannels getSubChannels: " + ce.getMessage());
                        }

                        if (channels != null)
                        {
                            addSubscriptionChannels(channels);
                        }
                    }
                }
            }
        }
        catch (Exception exp)
        {
            Log.d("parseSubscriptionChannels: " + exp.getMessage());
        }
    }

    /**
     * Marks the user as located only when both country and city are non-empty. A missing
     * home_location is logged and ignored.
     */
    private void parseHomeLocation(final User user, final JSONObject json)
    {
        if (json != null)
        {
            JSONObject home = null;

            try
            {
                home = json.getJSONObject("home_location");
            }
            catch (Exception exp)
            {
                Log.d("parseHomeLocation: " + exp.getMessage());
            }

            if (home != null)
            {
                JSONParser parser = new JSONParser(home);

                String countryCode = parser.getString("country", "");
                String city = parser.getString("city", "");

                if (user != null)
                {
                    if (countryCode != null && countryCode.length() > 0
                            && city != null && city.length() > 0)
                    {
                        Log.d("User home: " + countryCode + " " + city);
                        user.setLocated(countryCode, city);
                    }
                }
            }
        }
    }

    /**
     * Reads each entry as a string, parses it and keeps only ids above 0, so ["12","0","-3"] adds
     * only 12. A non-numeric entry throws NumberFormatException, which the outer catch in
     * parseSubscriptionChannels takes, skipping the remaining subscriptions.
     */
    private void addSubscriptionChannels(final JSONArray data)
    {
        if (data == null || _subsChannels == null)
        {
            return;
        }
        for (int i = 0; i < data.length(); i++)
        {
            int channel = Integer.parseInt(data.optString(i, "0"));
            if (channel > 0)
            {
                _subsChannels.addChannel(channel);
            }
        }
    }

    /**
     * Always returns a User, never null. Its error text starts as "Internal error!" and becomes ""
     * only after a parsed success. The request carries the password as given, while the local User
     * keeps both the plain text and its MD5.
     */
    public User register(final String email, final String password)
    {
        User user = new User();
        user.setEmail(email);
        user.setPlainPassword(password);
        user.setPassword(md5(password));
        user.setError("Internal error!");

        Hashtable params = new Hashtable();
        params.put("email", email);
        params.put("password", password);

        try
        {
            HttpResponse result = post("register", Session.getParams(params));

            int code = result.getResponseCode();

            // Status 400 takes the server's message; 403 and 404 get fixed texts; any other
            // failing code keeps "Internal error!".
            if (code >= 400 || result.getContent().length() == 0)
            {
                switch (code)
                {
                    case 400:
                        user.setError(result.getResponseMessage());
                        break;

                    case 403:
                        user.setError("No request field!");
                        break;

                    case 404:
                        user.setError("No user found!");
                        break;
                }
            }
            else
            {
                Object json = null;

                JSONTokener parser = new JSONTokener(result.getContent());

                if (parser.more())
                {
                    json = parser.nextValue();

                    if (json == null)
                    {
                        return user;
                    }
                }

                // A body that is valid JSON but not an object makes this cast throw. The outer
                // catch then returns the user with the default error.
                JSONObject res = (JSONObject) json;
                JSONParser _json = new JSONParser(res);

                user.setId(_json.getInt("id", 0));
                user.setNickname(_json.getString("nickname", ""));
                user.setBcamHash(_json.getString("hash_bcam", ""));
                user.setFilmonjsHash(_json.getString("hash_filmonnjs", ""));
                user.setError("");

                if (user != null)
                {
                    try
                    {
                        parseHomeLocation(user, res);
                    }
                    catch (Exception exp)
                    {
                        Log.d("Error when parse home location: " + exp.getMessage());
                    }
                }
            }
        }
        catch (Exception exp)
        {
            Log.d("API Register: " + exp.getMessage());
        }

        return user;
    }

    /**
     * Counts only an exact 200 as success; any other code, including other 2xx codes, returns
     * false.
     */
    public boolean remind(final String email)
    {
        Hashtable params = new Hashtable();
        params.put("email", email);

        HttpResponse result = getResponse("passwordreset", params);

        return result.getResponseCode() == 200;
    }

    /**
     * Clears local subscription and cart state before calling the server. _user is left as is, so
     * isLoggedIn keeps its value until setUser changes it.
     */
    public void logout()
    {
        subscriptionReset();

        getResponse("logout");
    }

    /**
     * Hashes the UTF-8 bytes and returns lower-level hex from asHex(). If the update step throws,
     * the error is logged and an empty string is returned.
     */
    public static String md5(final String data)
    {
        MD5 md5 = new MD5();

        try
        {
            md5.Update(data, "UTF-8");
        }
        catch (Exception exp)
        {
            Log.d("API MD5: " + exp.getMessage());

            return "";
        }

        return md5.asHex();
    }

    ///////////////////////////////////////////
    ////	Subscription
    ///////////////////////////////////////////

    public boolean isChannelSubscribed(int channelId)
    {
        // Each membership check below returns false when its holder is missing, instead of
        // throwing.
        if (_subsChannels == null)
        {
            return false;
        }

        return _subsChannels.isSubscribed(channelId);
    }

    public boolean isUserSubscribed(int subscriptionId)
    {
        if (_subsUser == null)
        {
            return false;
        }

        return _subsUser.isSubscribed(subscriptionId);
    }

    public boolean isSubscritionInCart(Subscription subscription)
    {
        if (_cart == null)
        {
            return false;
        }

        return _cart.isSubscribed(subscription);
    }

    /**
     * Ads stay on for a null channel. They turn off when the channel's id is in the subscribed
     * set, or when the channel is free and _subsChannels.isSubscriber() is true.
     */
    public boolean isChannelAdsEnabled(Channel channel)
    {
        if (channel == null || this._subsChannels == null)
        {
            return true;
        }

        boolean isSubscribed = isChannelSubscribed(channel.getId());

        if (isSubscribed || (channel.isFree() && this._subsChannels.isSubscriber()))
        {
            return false;
        }

        return true;
    }

    /*
    *   Get subscriptions
    * */

    public Vector getSubscriptions() throws Exception
    {
        // Returns an empty Vector when the reply is not an array. Elements that fail to parse are
        // logged and skipped. Channel ids are kept only when above 0 and not already present, and
        // a bad channel list keeps the ids read before the failure.
        Vector subscriptions = new Vector();
        Object result = get("subscriptions");

        if (result instanceof JSONArray)
        {
            JSONArray json = (JSONArray) result;
            JSONObject res;

            for (int i = 0; i < json.length(); i++)
            {
                res = null;

                try
                {
                    res = json.getJSONObject(i);
                }
                catch (Exception se)
                {
                    res = null;
                    Log.d("getSubscriptions: " + se.getMessage());
                }

                if (res == null)
                {
                    continue;
                }

                try
                {
                    JSONParser parser = new JSONParser(res);
                    int subscriptionId = parser.getInt("subscription_id", -1);

                    Vector channels = new Vector();
                    JSONArray channelsJson;

                    try
                    {
                        channelsJson = res.getJSONArray("channels");

                        if (channelsJson != null)
                        {
                            for (int j = 0; j < channelsJson.length(); j++)
                            {
                                int channelId = Integer.parseInt(channelsJson.optString(j, "0"));
                                if (channelId > 0 && !channels.contains(channelId))
                                {
                                    channels.add(channelId);
                                }
                            }
                        }
                    }
                    catch (Exception ce)
                    {
                        Log.d("getSubscriptions: " + ce.getMessage());
                    }

                    // The price and currency strings are converted by getMoney; a missing price
                    // falls back to "0.00" in "USD".
                    String subscriptionPrice = parser.getString("price", "0.00");
                    String subscriptionCurrency = parser.getString("currency", "USD");

                    Subscription sub = new Subscription(subscriptionId,
                            parser.getInt("vendor_id", -1),
                            parser.getString("title", ""),
                            parser.getString("description", ""),
                            parser.getString("type", ""),
                            parser.getBoolean("state", false),
                            parser.getBoolean("visibility", false),
                            parser.getInt("weight", 0),
                            getMoney(subscriptionPrice, subscriptionCurrency),
                            parser.getLong("expiration_period", 0),
                            parser.getString("divx_buylink", ""),
                            channels
                    );

                    subscriptions.add(sub);

                } catch (Exception pe)
                {
                    Log.d("getSubscriptions: " + pe.getMessage());
                }
            }

            boolean isSorted = false;

            if (isSorted)
            {
                for (int i = 0; i < subscriptions.size(); i++)
                {
                    for (int j = 0; j < (subscriptions.size() - (i + 1)); j++)
                    {
                        Subscription firstSub = (Subscription) subscriptions.elementAt(j);
                        Subscription secondSub = (Subscription) subscriptions.elementAt(j + 1);

                        if (firstSub.getWeight() > secondSub.getWeight())
                        {
                            subscriptions.setElementAt(secondSub, j);
                            subscriptions.setElementAt(firstSub, j + 1);
                        }
                    }
                }
            }
        }
        return subscriptions;
    }

    /**
     * Falls back to USD 0.00 for empty input, an unknown currency code, a non-numeric price, or a
     * price with more decimals than the currency allows. For example, ("4.99","EUR") gives EUR
     * 4.99, while ("4.999","USD") makes Money.of throw and yields USD 0.00.
     */
    private Money getMoney(String price, String currency)
    {
        Money money = Money.of(CurrencyUnit.USD, 0.0);

        if (price == null || currency == null || price.length() <= 0 || currency.length() <= 0)
        {
            return money;
        }

        try
        {
            CurrencyUnit currencyUnit = CurrencyUnit.of(currency);
            money = Money.of(currencyUnit, Double.parseDouble(price));
        }
        catch (Exception e)
        {
            Log.d("Cant parse money from API!");
        }

        return money;
    }

    /*
    *   Init cart
    * */

    public void initCart(final Vector<Subscription> subscriptions) throws Exception
    {
        // A reply that is not an array leaves the cart unchanged. Otherwise the cart is cleared
        // and refilled with those given subscriptions whose ids match active server entries.
        Object result = get("checkout/cart");

        if (!(result instanceof JSONArray))
        {
            return;
        }

        JSONArray json = (JSONArray) result;

        _cart.reset();
        parseSubscriptionChannels(json, subscriptions);
    }

    /**
     * Returns false for null, a non-object reply or any exception. The local cart changes only
     * when the server replies success true.
     */
    public boolean addToCart(final Subscription subscription)
    {
        if (subscription == null)
        {
            return false;
        }

        boolean isSuccess = false;

        try
        {
            Object result = get("checkout/add-to-cart/" + Integer.toString(subscription.getId()));

            if (!(result instanceof JSONObject))
            {
                return false;
            }

            JSONObject json = (JSONObject) result;

            JSONParser parser = new JSONParser(json);
            isSuccess = parser.getBoolean("success", false);

            if (isSuccess)
            {
                _cart.addSubscription(subscription);
            }
        }
        catch (Exception e)
        {
            Log.d("addToCart: " + e.getMessage());
            return false;
        }

        //	result.success == true
        return isSuccess;
    }

    /**
     * A null subscription throws NullPointerException inside the try and is reported as false. The
     * cart entry is removed only on success true.
     */
    public boolean removeFromCart(final Subscription subscription)
    {
        boolean isSuccess = false;

        try
        {
            Object result = get("checkout/remove-from-cart/" + Integer.toString(subscription.getId()));

            if (!(result instanceof JSONObject))
            {
                return false;
            }

            JSONObject json = (JSONObject) result;

            JSONParser parser = new JSONParser(json);
            isSuccess = parser.getBoolean("success", false);

            if (isSuccess)
            {
                _cart.removeSubscription(subscription);
            }
        }
        catch (Exception e)
        {
            Log.d("removeFromCart: " + e.getMessage());
            return false;
        }

        //	result.success == true
        return isSuccess;
    }

    /**
     * Starts from the session's checkout URL and appends both tokens only when both are non-empty,
     * giving url?autha=A&authb=B. Any failure returns the bare URL.
     */
    public String getCheckout()
    {
        String url = _session.getCheckoutUrl();

        try
        {
            Object result = get("authtoken");

            if (result instanceof JSONObject)
            {
                JSONObject json = (JSONObject) result;
                JSONParser parser = new JSONParser(json);

                String a = parser.getString("autha", "");
                String b = parser.getString("authb", "");

                if (a.length() > 0 && b.length() > 0)
                {
                    url = url + "?autha=" + a + "&authb=" + b;
                }
            }
        }
        catch (Exception e)
        {
            Log.d(e.getMessage());
        }

        return url;
    }

    /////////////////////////////////////////////
    /////  API DVR methods
    /////////////////////////////////////////////

    public Vector getDvrList()
    {
        // A failed request, a non-object reply or a missing "recordings" array returns the
        // previous cached list. Otherwise the cache is cleared and refilled, and elements that are
        // not objects are skipped.
        Object result;

        try
        {
            result = get("dvrlist");
        }
        catch (Exception e)
        {
            Log.d("getDvrList: " + e.getMessage());
            return mDvrListHolder;
        }

        if (result != null && result instanceof JSONObject)
        {
            JSONObject object = (JSONObject) result;

            JSONArray json;

            try
            {
                json = object.getJSONArray("recordings");
            }
            catch (Exception e)
            {
                Log.d("getDvrList: " + e.getMessage());
                return mDvrListHolder;
            }

            mDvrListHolder.clear();

            JSONObject res;

            for (int i = 0; i < json.length(); i++)
            {
                res = null;

                try
                {
                    res = json.getJSONObject(i);
                }
                catch (Exception e)
                {
                    Log.d("getDvrList: " + e.getMessage());
                    continue;
                }

                Dvr dvrItem = getDvrItem(res);

                mDvrListHolder.add(dvrItem);
            }
        }

        return mDvrListHolder;
    }

    /**
     * Missing fields fall back to the defaults shown: status "Failed", duration "00:00:00" and ids
     * of -1.
     */
    private Dvr getDvrItem(JSONObject res)
    {
        JSONParser parser = new JSONParser(res);

        return new Dvr(parser.getInt("id", -1),
                parser.getInt("channel_id", -1),
                parser.getString("title", ""),
                parser.getLong("time_start", 0),
                parser.getString("duration", "00:00:00"),
                parser.getString("status", "Failed"),
                parser.getInt("status_code", 0),
                parser.getString("stream_url", "")
        );
    }

    /**
     * Returns the raw response so the caller can read the status code; it is null only if the
     * request threw.
     */
    public HttpResponse addToDvr(int channelId, String programme, long startTime)
    {
        Hashtable params = new Hashtable();
        params.put("channel_id", Integer.toString(channelId));
        params.put("programme_id", programme);
        params.put("start_time", Long.toString(startTime));

        HttpResponse response = null;

        try
        {
            response = getResponse("dvradd", params);
        }
        catch (Exception exp)
        {
            Log.d(exp.getMessage());
        }

        return response;
    }

    /**
     * Reports true whenever get() returns. A reply with code 300 or above throws in checkApiError
     * and gives false.
     */
    public boolean removeFromDvr(int recordingId)
    {
        Hashtable params = new Hashtable();
        params.put("recording_id", Integer.toString(recordingId));

        try
        {
            get("dvrremove", params);
        }
        catch (Exception exp)
        {
            Log.d(exp.getMessage());
            return false;
        }

        return true;
    }

    //
    //  Account location
    //

    public HttpResponse accountLocation(String countryCode, String city)
    {
        // Returns null without contacting the server when either value is null or empty.
        if (countryCode == null
                || city == null
                || countryCode.length() <= 0
                || city.length() <= 0)
        {
            return null;
        }

        Hashtable params = new Hashtable();
        params.put("country", countryCode);
        params.put("city", city);

        HttpResponse response = post("accountLocation", Session.getParams(params));

        int code = 0;

        if (response != null)
        {
            code = response.getResponseCode();
        }

        // Only a 2xx reply updates the local user. That branch calls setLocated on getUser()
        // directly, so a user must already be set through setUser.
        if (code >= 200 && code < 300)
        {
            getUser().setLocated(countryCode, city);
        }

        return response;
    }

    /**
     * Replaces any earlier listener; passing null stops onInit notifications.
     */
    public void setListener(APIListener l)
    {
        mListener = l;
    }
}
