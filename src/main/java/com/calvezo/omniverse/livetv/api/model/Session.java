/*
 * Keeps one process-wide API context in static fields: the session key, the base URL with its API,
 * ajax and checkout prefixes, and the offset between server and device clocks. Instances only act
 * as setters, while url and ajaxUrl read the shared fields to build request addresses. They clean
 * each path with _checkUrlPath and append URL-encoded query pairs. setBaseUrl has to run before
 * any URL is built, and a Session created with a server time fixes the clock offset that
 * TVGuideItem later applies.
 */
package com.calvezo.omniverse.livetv.api.model;

import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.api.util.Url;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class Session {
    /**
     * All fields are static, so every instance and static helper share them; until setBaseUrl
     * runs, the prefixes stay empty and built URLs are bare paths.
     */
    private static String _baseUrl = "";
    private static String _url = "";
    private static String _ajaxUrl = "";
    private static String _checkoutUrl = "";
    private static String _session = "";
    private static long _serverTime;
    /**
     * Server time minus device time in seconds, e.g. server 1000 and device 990 give 10.
     */
    private static long _diffTime;

    public Session() {

    }

    public Session(String session) {
        _session = session;
    }

    /**
     * The offset is taken against the device clock at construction, so the server time should be
     * fresh when this runs.
     */
    public Session(String session, long serverTime) {
        this(session);
        setServerTime(serverTime);
        setDiffTime(serverTime);
    }

    public static String getSession() {
        return _session;
    }

    public void setSession(String session) {
        _session = session;
    }

    public static long getServerTime() {
        return _serverTime;
    }

    public static long getDiffTime() {
        return _diffTime;
    }

    /**
     * Device clock in whole seconds since the epoch, from milliseconds divided by 1000.
     */
    public static long getUserTime() {
        double uts = (new Date().getTime()) / 1000l;
        return Math.round(uts);
    }

    public void setServerTime(long serverTime) {
        _serverTime = serverTime;
    }

    private void setDiffTime(long serverTime) {
        long userTime = getUserTime();
        _diffTime = serverTime - userTime;
    }

    public void setBaseUrl(String baseUrl) {
        _baseUrl = baseUrl;
        _url = baseUrl + "/api/";
        _ajaxUrl = baseUrl + "/ajax/";
        _checkoutUrl = baseUrl + "/checkout";
    }

    public static String url(String path) {
        String url;
        String session = getSession();
        // A null or empty key gives the bare path URL; otherwise the key is URL-encoded into
        // session_key.
        if (session == null || session.length() <= 0)
            url = _url + _checkUrlPath(path);
        else
            url = _url + _checkUrlPath(path) + "?session_key=" + Url.encode(session);
        return url;
    }

    /**
     * Starts with session_key when a key is set, then adds every table entry with its value
     * URL-encoded. Any session_key entry is first removed from the caller's table itself, so the
     * key is sent once. Entry order follows Hashtable enumeration, not insertion, and values must
     * be Strings. Example: path "/epg", key "k" and {id=5} give the API prefix +
     * "epg?session_key=k&id=5".
     */
    public static String url(String path, Hashtable var) {
        String url;
        String session = getSession();
        url = _url + _checkUrlPath(path);
        String delim = "?";
        if (session != null && session.length() > 0) {
            url+= delim + "session_key=" + Url.encode(session);
            delim = "&";
        }
        if (var.size() != 0) {
            var.remove("session_key"); //if var has wrong session key value
            Enumeration e = var.keys();
            while (e.hasMoreElements()) {
                String k = (String) e.nextElement();
                String v = (String) var.get(k);
                url+= delim + k + "=" + Url.encode(v);
                delim = "&";
            }
        }
        return url;
    }

    /**
     * Same encoding as url but with no path, no leading "?" and no session key; a null or empty
     * table gives "".
     */
    public static String getParams(Hashtable var) {
        String params = "";
        String delim = "";
        if (var != null && var.size() > 0) {
            Enumeration e = var.keys();
            while (e.hasMoreElements()) {
                String k = (String) e.nextElement();
                String v = (String) var.get(k);
                params+= delim + k + "=" + Url.encode(v);
                delim = "&";
            }
        }
        return params;
    }

    public static String ajaxUrl(String path) {
        return _ajaxUrl + _checkUrlPath(path);
    }

    /**
     * Unlike url, never adds the session key; the delimiter starts as "?" and switches to "&"
     * after the first pair.
     */
    public static String ajaxUrl(String path, Hashtable var) {
        String url;
        url = _ajaxUrl + _checkUrlPath(path);
        String delim = "?";
        if( var.size() != 0) {
            Enumeration e  = var.keys();
            while(e.hasMoreElements()) {
                    String k = (String)e.nextElement();
                    String v = (String)var.get(k);
                    url+= delim + k + "=" + Url.encode(v);
                    delim = "&";
            }
        }
        return url;
    }

    public String getCheckoutUrl() {
        return _checkoutUrl;
    }

    public String getHomeUrl() {
        return _baseUrl;
    }

    /**
     * Trims, drops one leading "/" because the prefixes already end with one, and cuts any query
     * part, e.g. " /channels?x=1" becomes "channels"; an empty result is only logged.
     */
    private static String _checkUrlPath(String path) {
        String newPath = path.trim();
        if (newPath.length() > 0 && newPath.charAt(0) == '/') {
            newPath = newPath.substring(1); //eat / on first position, static api url ends with it.
        }
        int position = newPath.indexOf('?');
        if (position != -1) {
            Log.d("URL Builder: Path have parameters! Removing...");
            newPath = newPath.substring(0, position);
        }
        if (newPath.length() == 0) {
            Log.d("URL Builder: Path is empty!");
        }
        return newPath;
    }
}
