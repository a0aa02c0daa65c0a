/*
 * Plays a splash video picked from three raw resources by the screen's size in pixels, and closes
 * the activity once playback completes, so whoever started it gets control back only after the
 * video ends.
 */
package com.belrelix.belrelix;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.VideoView;

public class VideoSplashActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);
		// The largest splash video whose size the screen's pixels hold, in either orientation.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int longer = Math.max(dm.widthPixels, dm.heightPixels);
		int shorter = Math.min(dm.widthPixels, dm.heightPixels);
		int video = R.raw.splash_568x320;
		// For example, a 1920x1080 screen gives longer 1920 and shorter 1080, which clears 1280
		// and 720; a 960x540 screen clears neither threshold and keeps the 568x320 default.
		if (longer >= 1280 && shorter >= 720)
			video = R.raw.splash_1280x720;
		else if (longer >= 1136 && shorter >= 640)
			video = R.raw.splash_1136x640;
		Log.v("Qt", "VideoSplashActivity plays " + video);

		VideoView player = (VideoView) findViewById(R.id.videoPlayer);
		// The resource id is a number, so the URI names the raw file by its id within this
		// package.
		player.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + video));
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Finishing here is the only way the activity ends on its own; it waits for the
				// whole video.
				finish();
			}
		});
		player.start();
	}
}
