/*
 * Stand-in for the YuMe Android SDK class YuMeAPIInterfaceImpl. It shows no ad
 * and makes no requests: ShowAd(PREROLL) reports YUME_ADEVENT_ADCOMPLETED to the
 * app interface on the main looper; StopAd, BackKeyPressed and DeInit drop that
 * pending report. It never reports YUME_ADEVENT_ADEXPIRED.
 */
package com.yume.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

public class YuMeAPIInterfaceImpl implements YuMeAPIInterface {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private YuMeAppInterface mApp;

    private final Runnable mCompleted = new Runnable() {
        @Override
        public void run() {
            if (mApp != null) {
                mApp.YuMeSDK_EventListener(YuMeAdBlockType.YUME_ADBLOCKTYPE_PREROLL, YuMeAdEvent.YUME_ADEVENT_ADCOMPLETED, "");
            }
        }
    };

    public YuMeAPIInterfaceImpl() {
    }

    @Override
    public void YuMeSDK_Init(YuMeAdParams adParams, YuMeAppInterface appInterface) throws YuMeException {
        mApp = appInterface;
    }

    @Override
    public void YuMeSDK_ModifyAdParams(YuMeAdParams adParams) {
    }

    @Override
    public void YuMeSDK_DeInit() {
        mHandler.removeCallbacks(mCompleted);
        mApp = null;
    }

    @Override
    public void YuMeSDK_InitAd(YuMeAdBlockType adBlockType) {
    }

    @Override
    public void YuMeSDK_ShowAd(YuMeAdBlockType adBlockType) {
        if (adBlockType == YuMeAdBlockType.YUME_ADBLOCKTYPE_PREROLL) {
            mHandler.removeCallbacks(mCompleted);
            mHandler.post(mCompleted);
        }
    }

    @Override
    public void YuMeSDK_StopAd() {
        mHandler.removeCallbacks(mCompleted);
    }

    @Override
    public void YuMeSDK_SetParentView(FrameLayout layout, VideoView videoView, MediaController controller) {
    }

    @Override
    public void YuMeSDK_BackKeyPressed() {
        mHandler.removeCallbacks(mCompleted);
    }
}
