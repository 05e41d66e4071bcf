/*
 * Stand-in for the Garvevo SDK's MRAID video player; it plays nothing and reports an error; a
 * plain stand-in, not the vendor's code.
 */
package com.garvevo.mobilesdk.view.video;

import android.view.View;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.bridge.controllers.UtilityController;

public class MRAIDVideoPlayer {
	public interface MRAIDVideoPlayerCallback {
		void onStart();
		void onError();
		void onClose();
	}

	public static class VideoPlaybackProperties {
	}

	public MRAIDVideoPlayer(ViewGroup parent, View video, UtilityController controller) {}
	public MRAIDVideoPlayer(ViewGroup parent, String url, UtilityController controller) {}

	public void setVideoPlaybackProperties(VideoPlaybackProperties properties) {}
	public void startVideo(MRAIDVideoPlayerCallback callback) { callback.onError(); }
}
