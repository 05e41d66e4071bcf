/*
 * Stand-in for the Garvevo video SDK's pre-roll player view; a plain stand-in, not the vendor's
 * code. It requests and shows no ad: play() posts onCompletion() to the main looper, so the app
 * goes on to the channel; stop() cancels that post.
 */
package com.garvevo.mobilesdk.vast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class GarvevoVideoView extends View {
	private final GarvevoVideoConfiguration configuration = new GarvevoVideoConfiguration();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private VideoViewListener listener;
	private final Runnable completion = new Runnable() {
		@Override
		public void run() {
			if (listener != null) {
				listener.onCompletion();
			}
		}
	};

	public GarvevoVideoView(Context context) { super(context); }

	public GarvevoVideoConfiguration getConfiguration() { return configuration; }
	public void setVideoURI(String uri) {}
	public void setVideoViewListener(VideoViewListener listener) { this.listener = listener; }

	public void play() {
		handler.removeCallbacks(completion);
		handler.post(completion);
	}

	public void stop() { handler.removeCallbacks(completion); }
}
