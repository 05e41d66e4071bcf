/*
 * Holds the player's display settings for overlays, countdown and sponsor bars, plus the ad-call
 * URL lists for each slot. Prerolls, postrolls and overlays are flat arrays, while midrolls are
 * registered in three maps: absolute seconds from a timecode, percent of the video and repeating
 * intervals. initMidrolls turns those three maps into one schedule keyed by second, together with
 * a flag map of slots not yet played. Playback then asks isMidrollAt for a second and takes its
 * URLs with getMidrollAt, which clears the flag. Midrolls must be added before initMidrolls runs,
 * because the schedule is built once and then latched by midrollInit.
 */
package de.taltevia.scinstreamsdk.model;

import android.annotation.SuppressLint;

import de.taltevia.scinstreamsdk.SCInstreamSDK;
import de.taltevia.scinstreamsdk.utils.SCInstreamSDKhelper;
import de.taltevia.scinstreamsdk.utils.SCInstreamSDKhttp;

import java.util.HashMap;
import java.util.Map;

/**
 * The Integer-keyed HashMaps below would otherwise raise the lint hint to use SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class SCInstreamSDKconfig
{
    private int                           overlayDelay;
    private String                        overlayPosition;
    private int                           maxOverlayDuration;
    private int                           maxLinearImageDuration;
    private int                           minDurationForMidroll;

    private String                        linearBackgroundColor;
    private boolean                       linearAutostart;

    private boolean                       countdownEnabled;
    private String                        countdownBarColor;
    private String                        countdownBarPosition;
    private boolean                       countdownProgressEnabled;
    private String                        countdownProgressColor;
    private String                        countdownText;
    private String                        countdownTextAlign;
    private int                           countdownTextSize;
    private String                        countdownTextColor;

    private boolean                       sponsorEnabled;
    private String                        sponsorBarColor;
    private String                        sponsorBarPosition;
    private String                        sponsorBarAlign;
    private String                        sponsorText;
    private int                           sponsorTextSize;
    private String                        sponsorTextColor;

    /**
     * Per-slot ad limits keyed by the PREROLL, MIDROLL and POSTROLL constants; resetMaxAdSlots
     * seeds each of the three with 0.
     */
    private HashMap<String,Integer>       maxAdSlots;

    private String[]                      preroll;
    /**
     * Midroll registrations kept apart until initMidrolls: keys are seconds, percent of the video,
     * and interval seconds.
     */
    private HashMap<Integer,String[]>     midrollAbsolute;
    private HashMap<Integer,String[]>     midrollRelative;
    private HashMap<Integer,String[]>     midrollInterval;
    private String[]                      postroll;
    private String[]                      overlay;

    /**
     * Latch for initMidrolls; while true, further calls leave the built schedule unchanged.
     */
    private boolean                       midrollInit;
    /**
     * Merged schedule from second to ad-call URLs; null until initMidrolls has run.
     */
    private HashMap<Integer,String[]>     midroll;
    /**
     * Seconds whose midroll has not yet been taken; entries are removed by getMidrollAt.
     */
    private HashMap<Integer,Boolean>      midrollAt;

    private SCInstreamSDK.ScdidSource     scdidFrom;

    private int                           linearCloseButtonDelay;
    private int                           nonLinearCloseButtonDelay;

    /**
     * clearAdCalls and resetMaxAdSlots create every slot array and map, so the add methods never
     * meet null; midroll and midrollAt are not created here, so isMidrollAt and getMidrollAt need
     * initMidrolls to have run first.
     */
    public SCInstreamSDKconfig() {
        overlayDelay               = 5;
        overlayPosition            = "bottom";
        maxOverlayDuration         = 15;
        maxLinearImageDuration     = 15;
        minDurationForMidroll      = 100;
        linearBackgroundColor      = "#ff000000";
        linearAutostart		= true;
        countdownEnabled           = false;
        countdownBarColor          = "#77000000";
        countdownBarPosition       = "top";
        countdownProgressEnabled   = false;
        countdownProgressColor     = "#11000000";
        countdownText              = "[remaining] seconds remaining, [percent] percent played.";
        countdownTextAlign         = "center";
        countdownTextSize          = 14;
        countdownTextColor         = "#ffffffff";
        sponsorEnabled             = false;
        sponsorBarColor            = "#77000000";
        sponsorBarPosition         = "bottom";
        sponsorBarAlign            = "right";
        sponsorText                = "ads by smartclip";
        sponsorTextSize            = 12;
        sponsorTextColor           = "#ffffffff";
        clearAdCalls();
        resetMaxAdSlots();
        scdidFrom                  = SCInstreamSDK.ScdidSource.EMEI;
        linearCloseButtonDelay     = -1;
        nonLinearCloseButtonDelay  = 0;
    }

    public void resetMaxAdSlots() {
        maxAdSlots = new HashMap<String,Integer>();
        maxAdSlots.put(SCInstreamSDKconst.PREROLL, 0);
        maxAdSlots.put(SCInstreamSDKconst.MIDROLL, 0);
        maxAdSlots.put(SCInstreamSDKconst.POSTROLL, 0);
    }

    public void clearAdCalls() {
        clearPrerolls();
        clearMidrolls();
        clearPostrolls();
        clearOverlay();
    }

    public void clearPrerolls() {
        preroll = new String[]{};
    }

    public void clearMidrolls() {
        midrollAbsolute = new HashMap<Integer, String[]>();
        midrollRelative = new HashMap<Integer, String[]>();
        midrollInterval = new HashMap<Integer,String[]>();
    }

    /**
     * Only the absolute map is touched, so percent or interval entries that land on the same
     * second stay, and a schedule already built by initMidrolls keeps the slot.
     */
    public void clearMidrollsAt(int pSeconds) {
		if(midrollAbsolute.containsKey(pSeconds)){
			midrollAbsolute.remove(pSeconds);
		}

    }

    public void clearPostrolls() {
        postroll = new String[]{};
    }

    public void clearOverlay() {
        overlay = new String[]{};
    }

    /**
     * Merges the given URLs with the existing prerolls through mergeArrays and stores the new
     * array.
     */
    public void addPreroll(String[] pURL) {
        preroll = SCInstreamSDKhelper.mergeArrays(preroll, pURL);
    }

    /**
     * Counts outside 1..99 are ignored without effect; for pCount 3, the loop passes indexes 0, 1
     * and 2 to setCounterPlaceholder to build three ad calls from one URL.
     */
    public void addPreroll(String pURL, int pCount) {

        if (pCount <= 0 || pCount >= 100) return;

        String[] adCalls = new String[pCount];
        for(int i=0; i<pCount; i++) {
            adCalls[i] = SCInstreamSDKhttp.setCounterPlaceholder(pURL, i);
        }
        preroll = SCInstreamSDKhelper.mergeArrays(preroll, adCalls);
    }

    /**
     * Several calls with the same percent are merged under one key rather than replacing each
     * other.
     */
    public void addMidrollAt(String[] pURL, int pPercent) {
        if (midrollRelative.containsKey(pPercent)) {
            midrollRelative.put(pPercent, SCInstreamSDKhelper.mergeArrays(midrollRelative.get(pPercent), pURL));
        } else {
            midrollRelative.put(pPercent, pURL);
        }
    }

    /**
     * Keyed by interval length, so two registrations with equal intervals merge into one list.
     */
    public void addMidrollInterval(String[] pURL, int pSeconds) {
        if (midrollInterval.containsKey(pSeconds)) {
            midrollInterval.put(pSeconds, SCInstreamSDKhelper.mergeArrays(midrollInterval.get(pSeconds), pURL));
        } else {
            midrollInterval.put(pSeconds, pURL);
        }
    }

    /**
     * Same 1..99 count rule and per-index expansion as the preroll variant, stored under the
     * percent key.
     */
    public void addMidrollAt(String pURL, int pPercent, int pCount) {

        if (pCount <= 0 || pCount >= 100) return;

        String[] adCalls = new String[pCount];
        for(int i=0; i<pCount; i++) {
            adCalls[i] = SCInstreamSDKhttp.setCounterPlaceholder(pURL, i);
        }

        if (midrollRelative.containsKey(pPercent)) {
            midrollRelative.put(pPercent, SCInstreamSDKhelper.mergeArrays(midrollRelative.get(pPercent), adCalls));
        } else {
            midrollRelative.put(pPercent, adCalls);
        }
    }

    /**
     * The timecode is reduced to seconds first, so two timecodes that convert to the same second
     * share one entry.
     */
    public void addMidrollAt(String[] pURL, String pTimeCode) {

        int seconds = SCInstreamSDKhelper.HHMMSStoSec(pTimeCode);
        if (midrollAbsolute.containsKey(seconds)) {
            midrollAbsolute.put(seconds, SCInstreamSDKhelper.mergeArrays(midrollAbsolute.get(seconds), pURL));
        } else {
            midrollAbsolute.put(seconds, pURL);
        }

    }

    /**
     * Combines the count expansion with the timecode-to-seconds key used by the array variant
     * above.
     */
    public void addMidrollAt(String pURL, String pTimeCode, int pCount) {

        if (pCount <= 0 || pCount >= 100) return;

        String[] adCalls = new String[pCount];
        for(int i=0; i<pCount; i++) {
            adCalls[i] = SCInstreamSDKhttp.setCounterPlaceholder(pURL, i);
        }

        int seconds = SCInstreamSDKhelper.HHMMSStoSec(pTimeCode);
        if (midrollAbsolute.containsKey(seconds)) {
            midrollAbsolute.put(seconds, SCInstreamSDKhelper.mergeArrays(midrollAbsolute.get(seconds), adCalls));
        } else {
            midrollAbsolute.put(seconds, adCalls);
        }

    }

    public void addPostroll(String[] pURL) {
        postroll = SCInstreamSDKhelper.mergeArrays(postroll, pURL);
    }

    /**
     * Count rule as for prerolls: values outside 1..99 return without change.
     */
    public void addPostroll(String pURL, int pCount) {

        if (pCount <= 0 || pCount >= 100) return;

        String[] adCalls = new String[pCount];
        for(int i=0; i<pCount; i++) {
            adCalls[i] = SCInstreamSDKhttp.setCounterPlaceholder(pURL, i);
        }
        postroll = SCInstreamSDKhelper.mergeArrays(postroll, adCalls);
    }

    /**
     * Unlike the add methods this replaces the overlay list and keeps the caller's array itself.
     */
    public void setOverlay(String[] pURL) {
        overlay = pURL;
    }

    /**
     * Builds the midroll schedule once per latch. Absolute entries come first, then each percent
     * becomes a second, then each interval repeats until the video ends; entries meeting at the
     * same second are merged. Example with pVideoDuration 300: 50 percent gives 150, and an
     * interval of 120 gives 120 and 240. Videos shorter than minDurationForMidroll (100 by
     * default) get an empty schedule and no flags. The latch is set either way, so a later call
     * with another duration changes nothing until setMidrollInit(false).
     */
    public void initMidrolls(int pVideoDuration) {

        if(!midrollInit){
            // The flag map is renewed only when not latched, so flags already taken stay taken on
            // repeated calls.
            midrollAt = new HashMap<Integer,Boolean>();
        }

        if (!midrollInit && pVideoDuration >= minDurationForMidroll)
        {

            // A new map, so the merges below add keys without changing midrollAbsolute itself.
            midroll = new HashMap<Integer, String[]>(getMidrollAbsolute());

            for (Map.Entry<Integer, String[]> entryRelative : getMidrollRelative().entrySet()) {
                int percent = entryRelative.getKey();
                String[] adcalls = entryRelative.getValue();
                // Percent is applied to the duration and rounded to the nearest second, e.g. 25
                // percent of 301 is 75.25, which becomes 75.
                int time = (int) Math.round(pVideoDuration / 100.0 * percent);
                if (midroll.containsKey(time)) {
                    String[] old = midroll.get(time);
                    midroll.put(time, SCInstreamSDKhelper.mergeArrays(old, adcalls));
                } else {
                    midroll.put(time, adcalls);
                }
            }

            for (Map.Entry<Integer, String[]> entryIntval : getMidrollInterval().entrySet()) {
                int interval = entryIntval.getKey();
                String[] adcalls = entryIntval.getValue();
                // The bound is strict, so a slot exactly at the video's end is left out: interval
                // 100 on a 300-second video gives 100 and 200 only.
                for(int time = interval; time < pVideoDuration; time += interval) {
                    if (midroll.containsKey(time)) {
                        String[] old = midroll.get(time);
                        midroll.put(time, SCInstreamSDKhelper.mergeArrays(old, adcalls));
                    } else {
                        midroll.put(time, adcalls);
                    }
                }
            }

            // Every scheduled second starts as pending.
            for (int key : midroll.keySet()) {
                midrollAt.put(key, true);
            }

        } else if (!midrollInit) {

            midroll = new HashMap<Integer, String[]>();

        }

        midrollInit = true;

    }

    /**
     * True only for a scheduled second whose ads have not yet been taken.
     */
    public boolean isMidrollAt(int pTime) {
        return (midrollAt.containsKey(pTime)) ? midrollAt.get(pTime) : false;
    }

    public String[] getPreroll() {
        return preroll;
    }

    public String[] getPostroll() {
        return postroll;
    }

    public String[] getOverlay() {
        return overlay;
    }

    /**
     * These getters return the live maps, so changes made by a caller change this config.
     */
    public HashMap<Integer,String[]> getMidrollAbsolute() {
        return midrollAbsolute;
    }

    public HashMap<Integer,String[]> getMidrollRelative() {
        return midrollRelative;
    }

    public HashMap<Integer,String[]> getMidrollInterval() {
        return midrollInterval;
    }
    
    /**
     * Clearing the flag makes each slot fire once through isMidrollAt, while its URLs stay in
     * midroll; an unscheduled second returns null.
     */
    public String[] getMidrollAt(int pTime) {
        midrollAt.remove(pTime);
        return midroll.get(pTime);
    }

    public int getOverlayDelay() {
        return overlayDelay;
    }

    public void setOverlayDelay(int pSeconds) {
        overlayDelay = pSeconds;
    }

    public String getOverlayPosition() {
        return overlayPosition;
    }

    public void setOverlayPosition(String pPosition) {
        overlayPosition = pPosition;
    }

    public int getMinDurationForMidroll() {
        return minDurationForMidroll;
    }

    public void setMinDurationForMidroll(int pSeconds) {
        minDurationForMidroll = pSeconds;
    }

    public int getMaxOverlayDuration() {
        return maxOverlayDuration;
    }

    public void setMaxOverlayDuration(int pSeconds) {
        maxOverlayDuration = pSeconds;
    }

    public int getMaxLinearImageDuration() {
        return maxLinearImageDuration;
    }

    public void setMaxLinearImageDuration(int pSeconds) {
        maxLinearImageDuration = pSeconds;
    }

    public boolean isMidrollInit() {
        return midrollInit;
    }

    /**
     * Setting false lets the next initMidrolls rebuild both the schedule and the pending flags.
     */
    public void setMidrollInit(boolean pMidrollInit) {
        midrollInit = pMidrollInit;
    }

    public String getLinearBackgroundColor() {
        return linearBackgroundColor;
    }

    public void setLinearBackgroundColor(String pColor) {
        linearBackgroundColor = pColor;
    }

    public boolean isCountdownEnabled() {
        return countdownEnabled;
    }

    public void setCountdownEnabled(boolean pEnabled) {
        countdownEnabled = pEnabled;
    }

    public String getCountdownBarColor() {
        return countdownBarColor;
    }

    public void setCountdownBarColor(String pColor) {
        countdownBarColor = pColor;
    }

    public String getCountdownBarPosition() {
        return countdownBarPosition;
    }

    public void setCountdownBarPosition(String pPosition) {
        countdownBarPosition = pPosition;
    }

    public boolean isCountdownProgressEnabled() {
        return countdownProgressEnabled;
    }

    public void setCountdownProgressEnabled(boolean pEnabled) {
        countdownProgressEnabled = pEnabled;
    }

    public String getCountdownProgressColor() {
        return countdownProgressColor;
    }

    public void setCountdownProgressColor(String pColor) {
        countdownProgressColor = pColor;
    }

    public String getCountdownText() {
        return countdownText;
    }

    public void setCountdownText(String pText) {
        countdownText = pText;
    }

    public String getCountdownTextAlign() {
        return countdownTextAlign;
    }

    public void setCountdownTextAlign(String pAlign) {
        countdownTextAlign = pAlign;
    }

    public int getCountdownTextSize() {
        return countdownTextSize;
    }

    public void setCountdownTextSize(int pSize) {
        countdownTextSize = pSize;
    }

    public String getCountdownTextColor() {
        return countdownTextColor;
    }

    public void setCountdownTextColor(String pColor) {
        countdownTextColor = pColor;
    }

    public boolean isSponsorEnabled() {
        return sponsorEnabled;
    }

    public void setSponsorEnabled(boolean pEnabled) {
        sponsorEnabled = pEnabled;
    }

    public String getSponsorBarColor() {
        return sponsorBarColor;
    }

    public void setSponsorBarColor(String pColor) {
        sponsorBarColor = pColor;
    }

    public String getSponsorBarPosition() {
        return sponsorBarPosition;
    }

    public void setSponsorBarPosition(String pPosition) {
        sponsorBarPosition = pPosition;
    }

    public String getSponsorBarAlign() {
        return sponsorBarAlign;
    }

    public void setSponsorBarAlign(String pAlign) {
        sponsorBarAlign = pAlign;
    }

    public String getSponsorText() {
        return sponsorText;
    }

    public void setSponsorText(String pText) {
        sponsorText = pText;
    }

    public int getSponsorTextSize() {
        return sponsorTextSize;
    }

    public void setSponsorTextSize(int pSize) {
        sponsorTextSize = pSize;
    }

    public String getSponsorTextColor() {
        return sponsorTextColor;
    }

    public void setSponsorTextColor(String pColor) {
        sponsorTextColor = pColor;
    }

    /**
     * Names not seeded by resetMaxAdSlots, such as the overlay slot, give 0.
     */
    public int getMaxAdSlotsFor(String pSlotName) {
        return (maxAdSlots.containsKey(pSlotName)) ? maxAdSlots.get(pSlotName) : 0;
    }

    /**
     * These three setters overwrite the seeded entry for their slot; resetMaxAdSlots puts all
     * three back to 0.
     */
    public void setMaxPrerollAds(int pMaxPrerollAds) {
        maxAdSlots.put(SCInstreamSDKconst.PREROLL, pMaxPrerollAds);
    }

    public void setMaxMidrollAds(int pMaxMidrollAds) {
        maxAdSlots.put(SCInstreamSDKconst.MIDROLL, pMaxMidrollAds);
    }

    public void setMaxPostrollAds(int pMaxPostrollAds) {
        maxAdSlots.put(SCInstreamSDKconst.POSTROLL, pMaxPostrollAds);
    }

    public SCInstreamSDK.ScdidSource getScdidFrom() {
        return scdidFrom;
    }

    public void setScdidFrom(SCInstreamSDK.ScdidSource pScdidFrom) {
        scdidFrom = pScdidFrom;
    }

    public int getLinearCloseButtonDelay() {
        return linearCloseButtonDelay;
    }

    public void setLinearCloseButtonDelay(int pCloseButtonDelay) {
        linearCloseButtonDelay = pCloseButtonDelay;
    }

    public int getNonLinearCloseButtonDelay() {
        return nonLinearCloseButtonDelay;
    }

    public void setNonLinearCloseButtonDelay(int pCloseButtonDelay) {
        nonLinearCloseButtonDelay = pCloseButtonDelay;
    }
    
    public boolean isLinearAutostart() {
    	return linearAutostart;
	}
    
    public void setLinearAutostart(boolean pLinearAutostart) {
    	linearAutostart = pLinearAutostart;
	}


}
