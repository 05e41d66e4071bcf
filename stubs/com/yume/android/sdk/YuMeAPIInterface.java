/*
 * Stand-in for the YuMe Android SDK interface YuMeAPIInterface: the calls the
 * app's YumeInterface makes. Implemented by the stand-in YuMeAPIInterfaceImpl.
 */
package com.yume.android.sdk;

import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

public interface YuMeAPIInterface {
    void YuMeSDK_Init(YuMeAdParams adParams, YuMeAppInterface appInterface) throws YuMeException;

    void YuMeSDK_ModifyAdParams(YuMeAdParams adParams);

    void YuMeSDK_DeInit();

    void YuMeSDK_InitAd(YuMeAdBlockType adBlockType);

    void YuMeSDK_ShowAd(YuMeAdBlockType adBlockType);

    void YuMeSDK_StopAd();

    void YuMeSDK_SetParentView(FrameLayout layout, VideoView videoView, MediaController controller);

    void YuMeSDK_BackKeyPressed();
}
