/*
 * Stand-in for the BrightRoll Android SDK class AdActivity (com.brightroll.androidsdk.AdActivity):
 * plays the ad's video full screen and GETs its tracking URLs (impression, creativeView,
 * start, quartiles, complete, error) on a background thread; on completion, error or back
 * it finishes with RESULT_OK and tells the ad's delegate adDismissed.
 */
package com.calvezo.omniverse.livetv.util.ads.brightrollsdk;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.calvezo.omniverse.livetv.api.util.android.HttpClient;

import java.util.HashSet;
import java.util.Set;

public class AdActivity extends Activity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, Runnable {

	private final Handler handler = new Handler();
	private final Set<String> fired = new HashSet<String>();
	private VideoView video;
	private String[] events;
	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		events = getIntent().getStringArrayExtra(Ad.EXTRA_EVENTS);
		urls = getIntent().getStringArrayExtra(Ad.EXTRA_URLS);
		FrameLayout frame = new FrameLayout(this);
		frame.setBackgroundColor(Color.BLACK);
		video = new VideoView(this);
		frame.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		setContentView(frame);
		video.setOnPreparedListener(this);
		video.setOnCompletionListener(this);
		video.setOnErrorListener(this);
		String media = getIntent().getStringExtra(Ad.EXTRA_MEDIA);
		if (media == null) {
			end();
			return;
		}
		video.setVideoURI(Uri.parse(media));
		video.start();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		track("impression");
		track("creativeView");
		track("start");
		handler.post(this);
	}

	/** Quartile check while playing. */
	@Override
	public void run() {
		int duration = video.getDuration();
		int position = video.getCurrentPosition();
		if (duration > 0 && position * 4 >= duration) track("firstQuartile");
		if (duration > 0 && position * 2 >= duration) track("midpoint");
		if (duration > 0 && position * 4 >= duration * 3) track("thirdQuartile");
		handler.postDelayed(this, 250);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		track("firstQuartile");
		track("midpoint");
		track("thirdQuartile");
		track("complete");
		end();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		track("error");
		end();
		return true;
	}

	@Override
	public void onBackPressed() {
		end();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(this);
		video.stopPlayback();
		super.onDestroy();
		Ad ad = Ad.displayedAd;
		if (isFinishing() && ad != null) {
			Ad.displayedAd = null;
			if (ad.getDelegate() != null) ad.getDelegate().adDismissed(ad);
		}
	}

	private void end() {
		handler.removeCallbacks(this);
		setResult(RESULT_OK);
		finish();
	}

	private void track(String event) {
		if (events == null || urls == null || !fired.add(event)) return;
		for (int i = 0; i < events.length && i < urls.length; i++) {
			if (!event.equals(events[i])) continue;
			final String url = urls[i];
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpClient.get(url);
				}
			}).start();
		}
	}
}
