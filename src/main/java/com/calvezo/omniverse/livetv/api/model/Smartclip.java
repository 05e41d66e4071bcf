/*
 * Wraps a single ads URL and treats the configuration as usable only when that URL is non-null and
 * non-empty; toString prefixes it with a label.
 */
package com.calvezo.omniverse.livetv.api.model;

public class Smartclip {
    private String mAdsUrl;

    public Smartclip() {

    }

    public Smartclip(String adsUrl) {
        mAdsUrl = adsUrl;
    }

    public String getAdsUrl() {
        return mAdsUrl;
    }

    public void setAdsUrl(String adsUrl) {
        mAdsUrl = adsUrl;
    }

    public boolean isValidConfiguration() {
        boolean valid = false;
        String ads_url = getAdsUrl();
        if (ads_url != null && ads_url.length() > 0)
            valid = true;
        return valid;
    }

    public String toString() {
        return "SMARTCLIP: " + getAdsUrl();
    }
}
