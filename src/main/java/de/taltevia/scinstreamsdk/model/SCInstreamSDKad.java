/*
 * Wraps one ad response that is either VAST2 or MRAID, and gives callers a single set of getters
 * and tracker calls for both. parseFromString picks the type from the raw text and either keeps
 * the text as MRAID markup or hands it to the SCInstreamSDKvast2 parser. parseFromUri fetches the
 * text over HTTP first and records the response's base path. Every getter branches on adType and
 * answers with empty values for MRAID. The parser listener is held by the vast2 object even for
 * MRAID, so setParserListener must be called before parsing for the completion callback to reach
 * the caller.
 */
package de.taltevia.scinstreamsdk.model;

import de.taltevia.scinstreamsdk.utils.SCInstreamSDKhttp;
import de.taltevia.scinstreamsdk.utils.SCInstreamSDKlog;

import java.util.ArrayList;

public class SCInstreamSDKad
{

    /**
     * Starts as VAST2, so getters called before any parse delegate to the freshly built, unparsed
     * vast2 object.
     */
    private String                  adType         = SCInstreamSDKconst.AD_TYPE_VAST2;
    private String                  mraidContent   = "";
    private String                  httpBase       = "";
    private SCInstreamSDKvast2       vast2          = new SCInstreamSDKvast2();

    public SCInstreamSDKad() { }

    public void parseFromString(String adCallContent, String pForceTo) {
        // Only a "mraid.js" match after the first character counts, since indexOf returns 0 for a
        // match at the start; null content skips this branch and goes to the VAST2 parser.
        if (adCallContent != null && adCallContent.indexOf("mraid.js") > 0) {
            adType = SCInstreamSDKconst.AD_TYPE_MRAID;
            mraidContent = adCallContent;
            // Completion is reported at once through the vast2 object's listener, so MRAID and
            // VAST2 callers get the same onParseComplete path.
            vast2.getParserListener().onParseComplete();
        } else {
            vast2.parseFromString(adCallContent, pForceTo);
        }
    }

    public void parseFromUri(String pURL) {
        SCInstreamSDKlog.i("Parsing " + pURL);
        // Keeps everything up to and including the last slash, e.g. "a/b/vast.xml" gives "a/b/";
        // with no slash, lastIndexOf is -1 and the base becomes "".
        httpBase = pURL.substring(0, pURL.lastIndexOf("/")+1);
        SCInstreamSDKhttp http = new SCInstreamSDKhttp();
        http.setHttpListener(new SCInstreamSDKhttp.HttpListener() {
            @Override
            public void onResponse(String pResponse) {
                parseFromString(pResponse, "");
            }
            // A failed request leaves the ad unparsed and fires no callback from this class.
            @Override
            public void onError(String pError) {
                //nothing to do
            }
        });
        http.get(pURL);
    }

    public void setParserListener(SCInstreamSDKvast2.ParserListener pListener) {
        vast2.setParserListener(pListener);
    }

    public String getHttpBase() {
        return httpBase;
    }

    /**
     * For MRAID ads, the media getters here and below return "", 0 or false.
     */
    public String getMediaFile() {
        return (adType.equals(SCInstreamSDKconst.AD_TYPE_VAST2)) ? vast2.getMediaFile() : "";
    }

    public String getMediaType() {
        return (adType.equals(SCInstreamSDKconst.AD_TYPE_VAST2)) ? vast2.getMediaType() : "";
    }

    public String getClickThrough() {
        return (adType.equals(SCInstreamSDKconst.AD_TYPE_VAST2)) ? vast2.getClickThrough() : "";
    }

    /**
     * MRAID ads return the whole response text as the resource.
     */
    public String getResource() {
        return (adType.equals(SCInstreamSDKconst.AD_TYPE_VAST2)) ? vast2.getResource() : (adType.equals(SCInstreamSDKconst.AD_TYPE_MRAID)) ? mraidContent : "";
    }

    public String getResourceType() {
        // MRAID ads report the ad type constant itself as the resource type.
        return (adType.equals(SCInstreamSDKconst.AD_TYPE_VAST2)) ? vast2.getResourceType() : (adType.equals(SCInstreamSDKconst.AD_TYPE_MRAID)) ? SCInstreamSDKconst.AD_TYPE_MRAID : "";
    }

    public int getResourceWidth() {
        return (adType.equals(SCInstreamSDKconst.AD_TYPE_VAST2)) ? vast2.getResourceWidth() : 0;
    }

    public int getResourceHeight() {
        return (adType.equals(SCInstreamSDKconst.AD_TYPE_VAST2)) ? vast2.getResourceHeight() : 0;
    }

    public int getMediaWidth() {
        return (adType.equals(SCInstreamSDKconst.AD_TYPE_VAST2)) ? vast2.getMediaWidth() : 0;
    }

    public int getMediaHeight() {
        return (adType.equals(SCInstreamSDKconst.AD_TYPE_VAST2)) ? vast2.getMediaHeight() : 0;
    }

    public boolean isMediaScalable() {
        return (adType.equals(SCInstreamSDKconst.AD_TYPE_VAST2)) ? vast2.isMediaScalable() : false;
    }

    public boolean isMediaMaintainAspectRatio() {
        return (adType.equals(SCInstreamSDKconst.AD_TYPE_VAST2)) ? vast2.isMediaMaintainAspectRatio() : false;
    }

    /**
     * Tracking is VAST2 only; for MRAID both tracker calls do nothing.
     */
    public void callTracker(String pEvent) {
        if (adType.equals(SCInstreamSDKconst.AD_TYPE_VAST2)) vast2.callTracker(pEvent);
    }

    public void callTrackerAndDelete(String pEvent) {
        if (adType.equals(SCInstreamSDKconst.AD_TYPE_VAST2)) vast2.callTrackerAndDelete(pEvent);
    }

    public ArrayList<String> getTracker(String pEvent) {
        // MRAID ads get a new empty list rather than null, so callers can iterate without a check.
        return (adType.equals(SCInstreamSDKconst.AD_TYPE_VAST2)) ? vast2.getTracker(pEvent) : new ArrayList<String>();
    }

    public String getReminder() {
        return (adType.equals(SCInstreamSDKconst.AD_TYPE_VAST2)) ? vast2.getReminder() : "";
    }

    public String getAdType() {
        return adType;
    }

}
