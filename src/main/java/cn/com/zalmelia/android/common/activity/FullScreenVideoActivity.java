/*
 * Builds, in code, a black full-screen layout holding one VideoView. It plays the URI from the
 * "uri_url" extra with standard media controls and closes when playback completes. A missing or
 * empty URI closes the screen before any view is made. Playback pauses when the screen leaves the
 * foreground.
 */
package cn.com.zalmelia.android.common.activity;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * 全屏播放extra "uri_url"给出的视频(mp4/3gp), 放完即关闭.
 */
public class FullScreenVideoActivity extends Activity {

	public static final String URI_URL = "uri_url";

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window settings must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		String url = getIntent().getStringExtra(URI_URL);
		if (url == null || url.length() == 0) {
			finish();
			return;
		}
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		videoView = new VideoView(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		root.addView(videoView, lp);
		setContentView(root);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// videoView stays null when onCreate finished early for a missing URI.
		if (videoView != null) {
			videoView.pause();
		}
	}
}
