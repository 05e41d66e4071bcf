/*
 * Wraps one YuMe SDK API object behind a lazily created process-wide instance that also serves as
 * the SDK's app callback. Callers set the home activity, which supplies both contexts, then init
 * with ad params, then prefetch, show or stop preroll ads and forward back-key presses. Each SDK
 * call is skipped while the API object is null, and exceptions are logged rather than thrown. SDK
 * events are stored as the current event and passed to an optional listener, and an expired ad
 * triggers a fresh prefetch.
 */
package com.calvezo.omniverse.livetv.util.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.calvezo.omniverse.livetv.activity.MainActivity;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.yume.android.sdk.YuMeAPIInterface;
import com.yume.android.sdk.YuMeAPIInterfaceImpl;
import com.yume.android.sdk.YuMeAdBlockType;
import com.yume.android.sdk.YuMeAdEvent;
import com.yume.android.sdk.YuMeAdParams;
import com.yume.android.sdk.YuMeAppInterface;
import com.yume.android.sdk.YuMeException;

public class YumeInterface implements YuMeAppInterface {
    private String TAG = "YumeSDK";
    /**
     * Static, so it outlives cleanUp: a later getInstance reuses this object unless deInitYuMeSDK
     * has nulled it.
     */
    private static YuMeAPIInterface mYumeAPI = null;
    private MainActivity homeView;
    private YumeEventListener mListener;
    private YuMeAdEvent mCurrentEvent;

    private static YumeInterface     mInstance;

    private YumeInterface(){
        // The SDK object is created only on API level 8 or above; below that mYumeAPI stays null
        // and isEnabled returns false.
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO ) {
            if(mYumeAPI == null) {
                mYumeAPI = new YuMeAPIInterfaceImpl();
            }
        }
        else {
            Log.d(TAG, "Android API Level < 8 or Yume disabled. Hence, not instantiating YuMe SDK.");
        }
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized YumeInterface getInstance() {
        if(mInstance == null) {
            mInstance = new YumeInterface();
        }
        return mInstance;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Drops only the instance reference; the static SDK object and its init state remain until
     * deInitYuMeSDK is called.
     */
    public void cleanUp() {
        mInstance = null;
    }

    public boolean isEnabled() {
        return mYumeAPI != null;
    }

    public void setHomeView(MainActivity hv) {
        homeView = hv;
    }

    public YuMeAdEvent getCurrentEvent() {
        return mCurrentEvent;
    }

    @Override
    public void YuMeSDK_EventListener(YuMeAdBlockType adBlockType, YuMeAdEvent adEvent, String eventInfo) {
        Log.d(TAG, "YuMeAdBlockType: " + adBlockType + ", YuMeAdEvent: " + adEvent + ", Event Info: " + eventInfo);
        mCurrentEvent = adEvent;
        if(mListener != null) {
            mListener.onEvent(adBlockType, adEvent, eventInfo);
        }
        if( adEvent == YuMeAdEvent.YUME_ADEVENT_ADEXPIRED) {
            // The prefetch result is ignored; a failure is only logged inside prefetchAd.
            prefetchAd();
        }
    }

    @Override
    public Context getActivityContext() {
        // Returns null until setHomeView has been called.
        return homeView == null ? null : homeView.getContext();
    }

    @Override
    public Context getApplicationContext() {
        return homeView == null ? null : homeView.getContext().getApplicationContext();
    }

    @Override
    public int getStatusBarAndTitleBarHeight() {
        return 0;
    }

    private YuMeAdParams getYumeTestParams() {
        YuMeAdParams params = new YuMeAdParams();
        params.adServerUrl = "http://shadow01.yumenetworks.com/";
        params.domainId = "YOUR_YUME_DOMAIN_ID";
        return params;
    }

    public boolean initYuMeSDK() {
        // With null params, the overload below falls back to getYumeTestParams.
        return initYuMeSDK(null);
    }

    public boolean initYuMeSDK(YuMeAdParams adParams) {
        boolean result = false;
        if(mYumeAPI == null) {
            return result;
        }
        if ( adParams == null ) {
            adParams = getYumeTestParams();
        }
        try {
            // These fixed values overwrite whatever the caller set on the same params object.
            adParams.storageSize = 10;
            adParams.adTimeout = 8;
            adParams.videoTimeout = 8;
            adParams.bEnableFileLogging = false;
            adParams.bEnableConsoleLogging = false;
            try {
                // If Init throws a YuMeException, the same params go to ModifyAdParams instead,
                // and the call still returns true when that succeeds.
                mYumeAPI.YuMeSDK_Init(adParams, YumeInterface.this);
            } catch ( YuMeException e ) {
                mYumeAPI.YuMeSDK_ModifyAdParams(adParams);
            }
            result = true;
        }
        catch(Exception e) {
            Log.d(TAG, "initYuMeSDK(): " + e.getMessage());
        }
        return result;
    }

    public void deInitYuMeSDK() {
        if(mYumeAPI != null) {
            try {
                mYumeAPI.YuMeSDK_DeInit();
            }
            catch (Exception e) {
                Log.d(TAG, "deInitYuMeSDK(): " + e.getMessage());
            }
            // Nulled even when DeInit threw, so every later call does nothing; a new SDK object is
            // made only by the constructor after cleanUp.
            mYumeAPI = null;
        }
    }

    /**
     * True only means the request was issued without an exception; whether an ad arrives is
     * reported later through YuMeSDK_EventListener.
     */
    public boolean prefetchAd() {
        boolean result = false;
        if(mYumeAPI == null) {
            return result;
        }
        try {
            mYumeAPI.YuMeSDK_InitAd(YuMeAdBlockType.YUME_ADBLOCKTYPE_PREROLL);
            result = true;
        }
        catch (Exception e) {
            Log.d(TAG, "prefetchAd(): " + e.getMessage());
        }
        return result;
    }

    public boolean displayAd() {
        boolean result = false;
        if(mYumeAPI == null) {
            return result;
        }
        try {
            mYumeAPI.YuMeSDK_ShowAd(YuMeAdBlockType.YUME_ADBLOCKTYPE_PREROLL);
            result = true;
        }
        catch (Exception e) {
            Log.d(TAG, "displayAd(): " + e.getMessage());
        }
        return result;
    }

    public void hideAd() {
        if(mYumeAPI == null) {
            return;
        }
        try {
            mYumeAPI.YuMeSDK_StopAd();
        }
        catch (Exception e) {
            Log.d(TAG, "hideAd(): " + e.getMessage());
        }
    }

    /**
     * Hands the layout, video view and controller to the SDK; failures are only logged.
     */
    public void setParentView(FrameLayout fLayout, VideoView vView, MediaController mController) {
        if(mYumeAPI != null) {
            try {
                mYumeAPI.YuMeSDK_SetParentView(fLayout, vView, mController);
            } catch (Exception e) {
                Log.d(TAG, "setParentView(): " + e.getMessage());
            }
        }
    }

    public void backKeyPressed() {
        if(mYumeAPI != null) {
            try {
                mYumeAPI.YuMeSDK_BackKeyPressed();
            }
            catch (Exception e) {
                Log.d(TAG, "backKeyPressed(): " + e.getMessage());
            }
        }
    }

    public void setListener(YumeEventListener listener) {
        this.mListener = listener;
    }

    public interface YumeEventListener {
        public void onEvent(YuMeAdBlockType adBlockType, YuMeAdEvent adEvent, String eventInfo);
    }

}
