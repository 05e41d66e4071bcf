/*
 * Public configuration facade. Each method logs its name and arguments at info level, then
 * forwards to the wrapped config object, adapting the convenience overloads on the way. Single
 * ad-call strings are wrapped into one-element arrays. Midroll methods without an explicit
 * position use share 50. setCustomScdid also stores the id on the environment class and switches
 * the id source. Apart from that, no checking happens here, so the ranges and meanings of the
 * values are left to the config.
 */
package de.taltevia.scinstreamsdk.controller;

import de.taltevia.scinstreamsdk.SCInstreamSDK;
import de.taltevia.scinstreamsdk.model.SCInstreamSDKconfig;
import de.taltevia.scinstreamsdk.model.SCInstreamSDKenv;
import de.taltevia.scinstreamsdk.utils.SCInstreamSDKlog;

public class SCInstreamSDKconfigController {
    /**
     * Set once in the constructor and never replaced; every setter below mutates this object.
     */
    private SCInstreamSDKconfig config;
    
    public SCInstreamSDKconfigController(SCInstreamSDKconfig config){
        this.config = config;
    }
    
    //clear
    public void clearAdCalls(){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.clearAdCalls");
        // The clear methods only log and delegate; what each one removes is decided by the config.
        config.clearAdCalls();
    }
    public void clearPrerolls(){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.clearPrerolls");
        config.clearPrerolls();
    }
    public void clearMidrolls(){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.clearMidrolls");
        config.clearMidrolls();
    }
    public void clearMidrollsAt(int pos){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.clearMidrollsAt ("+String.valueOf(pos)+")");
        // pos is passed unchanged; how it is matched against stored midrolls is up to the config.
        config.clearMidrollsAt(pos);
    }
    public void clearPostrolls(){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.clearPostrolls");
        config.clearPostrolls();
    }
    public void clearOverlay(){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.clearOverlay");
        config.clearOverlay();
    }
    
    //add pre-, mid-, and postroll Ad
    public void addPreroll(String AdCall){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.addPreroll (" + AdCall + ")");
        // The single string is wrapped into a one-element array, so the string and array overloads
        // reach the same config method.
        config.addPreroll(new String[] { AdCall });
    }
    public void addPreroll(String[] AdCall){
        // An array's toString gives its type and identity hash, so this log line does not list the
        // individual calls. A null array throws here before anything reaches the config.
        SCInstreamSDKlog.i("SCInstreamSDKconfig.addPreroll (" + AdCall.toString() + ")");
        config.addPreroll(AdCall);
    }
    public void addPreroll(String AdCall, int repeat){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.addPreroll (" + AdCall + ", " + String.valueOf(repeat) + ")");
        // The repeat variant passes the string and the count unchanged to the config's own
        // two-argument overload, with no array wrapping.
        config.addPreroll(AdCall, repeat);
    }    
    // midrollAt 50
    public void addMidroll(String AdCall){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.addMidroll (" + AdCall + ")");
        // Without a position, the midroll goes to share 50, the same kind of value that
        // addMidrollAt takes as its share.
        config.addMidrollAt(new String[] { AdCall }, 50);
    }
    public void addMidroll(String[] AdCall){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.addMidroll (" + AdCall.toString() + ")");
        config.addMidrollAt(AdCall, 50);
    }
    public void addMidroll(String AdCall, int repeat){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.addMidroll (" + AdCall + ", " + String.valueOf(repeat) + ")");
        // Same default of 50, routed to the three-argument overload that also carries the repeat
        // count.
        config.addMidrollAt(AdCall, 50, repeat);
    }    
    //midroll at percent
    public void addMidrollAt(String AdCall, int share){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.addMidrollAt (" + AdCall + ", " + String.valueOf(share) + ")");
        // Java picks the overload by the static type of the second argument: addMidrollAt("x", 30)
        // lands here as a share, while addMidrollAt("x", "30") goes to the time variants below.
        config.addMidrollAt(new String[] { AdCall }, share);
    }
    public void addMidrollAt(String[] AdCall, int share){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.addMidrollAt (" + AdCall.toString() + ", " + String.valueOf(share) + ")");
        config.addMidrollAt(AdCall, share);
    }
    public void addMidrollAt(String AdCall, int share, int repeat){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.addMidrollAt (" + AdCall + ", " + String.valueOf(share) + ", " + String.valueOf(repeat) + ")");
        config.addMidrollAt(AdCall, share, repeat);
    }
    //midroll at time
    public void addMidrollAt(String AdCall, String time){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.addMidrollAt (" + AdCall + ", " + time + ")");
        // The time string is forwarded unparsed; its format is interpreted by the config.
        config.addMidrollAt(new String[] { AdCall }, time);
    }
    public void addMidrollAt(String[] AdCall, String time){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.addMidrollAt (" + AdCall.toString() + ", " + time + ")");
        config.addMidrollAt(AdCall, time);
    }
    public void addMidrollAt(String AdCall, String time, int repeat){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.addMidrollAt (" + AdCall + ", " + time + ", " + String.valueOf(repeat) + ")");
        config.addMidrollAt(AdCall, time, repeat);
    }    
    //midroll interval
    public void addMidrollInterval(String AdCall, int interval){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.addMidrollInterval (" + AdCall + ", " + String.valueOf(interval) + ")");
        // The interval is forwarded unchanged; its unit and meaning belong to the config.
        config.addMidrollInterval(new String[] { AdCall }, interval);
    }
    public void addMidrollInterval(String[] AdCall, int interval){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.addMidrollInterval (" + AdCall.toString() + ", " + String.valueOf(interval) + ")");
        config.addMidrollInterval(AdCall, interval);
    }    
    //postroll
    public void addPostroll(String AdCall){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.addPostroll (" + AdCall + ")");
        // Postrolls follow the same pattern as prerolls: the string is wrapped into an array, and
        // the repeat variant is forwarded as is.
        config.addPostroll(new String[] { AdCall });
    }
    public void addPostroll(String[] AdCall){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.addPostroll (" + AdCall.toString() + ")");
        config.addPostroll(AdCall);
    }
    public void addPostroll(String AdCall, int repeat){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.addPostroll (" + AdCall + ", " + String.valueOf(repeat) + ")");
        config.addPostroll(AdCall, repeat);
    }
    
    //set overlay url
    public void setOverlay(String AdCall){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setOverlay (" + AdCall + ")");
        // Overlay has only a single-string setter here; it is wrapped into a one-element array
        // like the ad calls.
        config.setOverlay(new String[] { AdCall });
    }
    
    //set overlay delay
    public void setOverlayDelay(int time){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setOverlayDelay (" + String.valueOf(time) + ")");
        // Overlay delay, position and the duration limits below are forwarded without any range
        // check at this level.
        config.setOverlayDelay(time);
    }
    
    //set overlay position
    public void setOverlayPosition(String position){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setOverlayPosition (" + position + ")");
        config.setOverlayPosition(position);
    }
    
    //set minimum duration of a content for midrolls
    public void setMinDurationForMidroll(int duration){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setMinDurationForMidroll (" + String.valueOf(duration) + ")");
        // Content shorter than this value is meant to get no midrolls; the comparison itself is
        // made outside this class.
        config.setMinDurationForMidroll(duration);
    }
    
    //maximal duration for non linears
    public void setMaxOverlayDuration(int duration) {
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setMaxOverlayDuration (" + String.valueOf(duration) + ")");
        config.setMaxOverlayDuration(duration);
    }

    //maximal duration for linear images
    public void setMaxLinearImageDuration(int duration) {
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setMaxLinearImageDuration (" + String.valueOf(duration) + ")");
        config.setMaxLinearImageDuration(duration);
    }

    //fill letterbox area in linear
    public void setLinearBackgroundColor(String color){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setLinearBackgroundColor (" + color + ")");
        // The color string is passed on as given, with no parsing here.
        config.setLinearBackgroundColor(color);
    }

    //countdown
    public void setCountdownEnabled(boolean enable){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setCountdownEnabled (" + String.valueOf(enable) + ")");
        // The countdown and sponsor setters below follow one pattern: log, then forward a single
        // value to the same-named config setter.
        config.setCountdownEnabled(enable);
    }
    
    public void setCountdownBarColor(String countdownBarColor) {
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setCountdownBarColor (" + countdownBarColor + ")");
        config.setCountdownBarColor(countdownBarColor);
    }
    
    public void setCountdownBarPosition(String countdownBarPosition) {
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setCountdownBarPosition (" + countdownBarPosition + ")");
        config.setCountdownBarPosition(countdownBarPosition);
    }

    public void setCountdownProgressEnabled(boolean countdownProgressEnabled) {
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setCountdownProgressEnabled (" + String.valueOf(countdownProgressEnabled) + ")");
        config.setCountdownProgressEnabled(countdownProgressEnabled);
    }
    
    public void setCountdownProgressColor(String countdownProgressColor) {
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setCountdownProgressColor (" + countdownProgressColor + ")");
        config.setCountdownProgressColor(countdownProgressColor);
    }
    
    public void setCountdownText(String countdownText) {
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setCountdownText (" + countdownText + ")");
        config.setCountdownText(countdownText);
    }
    
    public void setCountdownTextAlign(String countdownTextAlign) {
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setCountdownTextAlign (" + countdownTextAlign + ")");
        config.setCountdownTextAlign(countdownTextAlign);
    }
    
    public void setCountdownTextSize(int countdownTextSize) {
        // The int is concatenated directly instead of going through String.valueOf, which gives
        // the same log text.
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setCountdownTextSize (" + countdownTextSize + ")");
        config.setCountdownTextSize(countdownTextSize);
    }
    
    public void setCountdownTextColor(String countdownTextColor) {
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setCountdownTextColor (" + countdownTextColor + ")");
        config.setCountdownTextColor(countdownTextColor);
    }

    //sponsor
    public void setSponsorEnabled(boolean enabled){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setSponsorEnabled (" + String.valueOf(enabled) + ")");
        config.setSponsorEnabled(enabled);
    }
    
    public void setSponsorBarColor(String sponsorBarColor) {
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setSponsorBarColor (" + sponsorBarColor + ")");
        config.setSponsorBarColor(sponsorBarColor);
    }
    
    public void setSponsorBarPosition(String sponsorBarPosition) {
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setSponsorBarPosition (" + sponsorBarPosition + ")");
        config.setSponsorBarPosition(sponsorBarPosition);
    }

    public void setSponsorBarAlign(String sponsorBarAlign){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setSponsorBarAlign (" + sponsorBarAlign + ")");
        config.setSponsorBarAlign(sponsorBarAlign);
    }
    
    public void setSponsorText(String sponsorText) {
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setSponsorText (" + sponsorText + ")");
        config.setSponsorText(sponsorText);
    }
    
    public void setSponsorTextSize(int sponsorTextSize) {
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setSponsorTextSize (" + sponsorTextSize + ")");
        config.setSponsorTextSize(sponsorTextSize);
    }
    
    public void setSponsorTextColor(String sponsorTextColor) {
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setSponsorTextColor (" + sponsorTextColor + ")");
        config.setSponsorTextColor(sponsorTextColor);
    }    
    
    //maxads
    public void setMaxPrerollAds(int maxPrerollAds){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setMaxPrerollAds (" + String.valueOf(maxPrerollAds) + ")");
        // The limits for prerolls, midrolls and postrolls are stored separately; each is forwarded
        // without a bounds check.
        config.setMaxPrerollAds(maxPrerollAds);
    }

    public void setMaxMidrollAds(int maxMidrollAds){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setMaxMidrollAds (" + String.valueOf(maxMidrollAds) + ")");
        config.setMaxMidrollAds(maxMidrollAds);
    }

    public void setMaxPostrollAds(int maxPostrollAds){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setMaxPostrollAds (" + String.valueOf(maxPostrollAds) + ")");
        config.setMaxPostrollAds(maxPostrollAds);
    }
    
    //scdid
    public void setScdidFrom(SCInstreamSDK.ScdidSource source){
        // source must not be null, because toString() is called on it for the log before the
        // config is touched.
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setScdidFrom (" + source.toString() + ")");
        config.setScdidFrom(source);
    }
    
    //custom scdid
    public void setCustomScdid(String scdid){
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setCustomScdid (" + scdid + ")");
        // The id is stored through a static call on the environment class, not on this config
        // object.
        SCInstreamSDKenv.setCustomScdid(scdid);
        // Only a non-empty id switches the source to CUSTOM. An empty string is still stored but
        // leaves the current source as it was, so a source already set to CUSTOM stays CUSTOM. A
        // null id throws at length().
        if(scdid.length() > 0){
            config.setScdidFrom(SCInstreamSDK.ScdidSource.CUSTOM);
        }
    }
    
    //linearCloseButtonDelay
    public void setLinearCloseButtonDelay(int delaySeconds) {
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setLinearCloseButtonDelay (" + String.valueOf(delaySeconds) + ")");
        // The close-button controller reads this back through the config's getter. A negative
        // value there means the button is never shown; otherwise the button appears after that
        // many seconds.
        config.setLinearCloseButtonDelay(delaySeconds);
    }
    
    //nonLinearCloseButtonDelay
    public void setNonLinearCloseButtonDelay(int delaySeconds) {
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setNonLinearCloseButtonDelay (" + String.valueOf(delaySeconds) + ")");
        // Same rules as the linear delay, but for the non-linear close button, which has its own
        // pending task.
        config.setNonLinearCloseButtonDelay(delaySeconds);
    }
    
    //linearAutostart
    public void setLinearAutostart(boolean doAutostart) {
        SCInstreamSDKlog.i("SCInstreamSDKconfig.setLinearAutostart (" + String.valueOf(doAutostart) + ")");
        // The flag is forwarded unchanged; acting on it happens outside this class.
        config.setLinearAutostart(doAutostart);
    }
}
