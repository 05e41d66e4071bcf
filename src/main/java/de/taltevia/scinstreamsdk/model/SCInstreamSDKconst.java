/*
 * Shared string constants: the SDK name and version, player state names, slot keys, ad type tags
 * and resource type names.
 */
package de.taltevia.scinstreamsdk.model;

public class SCInstreamSDKconst {

    public static final String NAME                 = "SCInstreamSDK";
    public static final String VERSION              = "1.30";

    public static final String STATE_IDLE           = "idle";
    public static final String STATE_LINEAR_PLAY    = "linear_play";
    public static final String STATE_LINEAR_PAUSE   = "linear_pause";
    public static final String STATE_OVERLAY_MIN    = "overlay_min";
    public static final String STATE_OVERLAY_MAX    = "overlay_max";

    /**
     * These slot strings are the keys of the per-slot ad limits in SCInstreamSDKconfig, where only
     * the first three are seeded.
     */
    public static final String PREROLL              = "preroll";
    public static final String MIDROLL              = "midroll";
    public static final String POSTROLL             = "postroll";
    public static final String OVERLAY              = "overlay";

    /**
     * SCInstreamSDKad compares against these tags in every getter, and returns the MRAID tag
     * itself as the resource type for MRAID ads.
     */
    public static final String AD_TYPE_VAST2        = "vast2";
    public static final String AD_TYPE_MRAID        = "mraid";

    public static final String RESOURCE_TYPE_STATIC = "StaticResource";
    public static final String RESOURCE_TYPE_IFRAME = "IFrameResource";
    public static final String RESOURCE_TYPE_HTML   = "HTMLResource";

}
