/*
 * Plays one local video full screen: onCreate installs the app's crash handler, reads the path
 * from the launching intent's "filePath" extra, gives it to the layout's VideoView and starts
 * playback at once.
 */
package com.prisatia.messenger.chat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

import com.prisatia.messenger.R;
import com.prisatia.messenger.include.TopExceptionHandler;

/**
 * Plays the video file that WebAppInterface.openVideoFile passes as filePath.
 */
public class VideoPage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_page);
		/** CALLING Android Exception Handler **/
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
		
		// The intent must carry extras with "filePath", since getExtras() is used without a null
		// check.
		String filePath = getIntent().getExtras().getString("filePath");
		
		VideoView videoView = (VideoView) findViewById(R.id.videoView1);
		videoView.setVideoPath(filePath);
		videoView.start();
	}

}
