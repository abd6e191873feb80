package com.prisatia.messenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisatia.messenger.chat.ChatPage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedLooper;

public class VideoMessageTest extends ChatTestBase {

	/** The phone's media provider, holding one video of 21 s. */
	public static class Gallery extends HostProvider {
		static File video;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				String column = projection[i];
				row[i] = column.equals(MediaStore.Video.Media.DATA) ? video.getPath()
						: column.equals(MediaStore.Video.Media.SIZE) ? video.length()
						: column.equals(MediaStore.Video.Media.DURATION) ? 21000 : 7;
			}
			c.addRow(row);
			return c;
		}
	}

	/** Background work waits until the test runs it, so a tap can come between a request and its work. */
	final PausedExecutorService background = new PausedExecutorService();

	@After
	public void stopBackground() {
		background.shutdown();
	}

	static byte[] randomBytes(int n) {
		byte[] b = new byte[n];
		new Random(n).nextBytes(b);
		return b;
	}

	/** Runs the main looper task by task: for the compress and upload bars, whether the row showed them part-way. */
	static boolean[] partWay(ChatPage chat, int position) {
		boolean[] seen = new boolean[2];
		int[] bars = {R.id.progressBarFileCompress, R.id.progressBarFileUpload};
		ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
		while (!looper.isIdle()) {
			looper.runOneTask();
			View row = row(chat, position);
			for (int i = 0; i < 2; i++) {
				ProgressBar bar = (ProgressBar) row.findViewById(bars[i]);
				seen[i] |= bar.getVisibility() == View.VISIBLE && bar.getProgress() > 0 && bar.getProgress() < 100;
			}
		}
		return seen;
	}

	/** A tap on the row's button described so (the rows give their buttons the position as id). */
	static void tap(ChatPage chat, int position, String button) {
		find(row(chat, position), button).performClick();
	}

	/** A finger drags a thumb of the trim bar from one point of the bar (0 to 1) to another. */
	static void drag(View bar, float from, float to) {
		float half = BitmapFactory.decodeResource(bar.getResources(), R.drawable.seek_thumb_normal).getWidth() / 2f;
		float[] x = {half + from * (bar.getWidth() - 2 * half), half + to * (bar.getWidth() - 2 * half)};
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 3; i++) {
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], x[i == 0 ? 0 : 1], bar.getHeight() / 2f, 0));
		}
	}

	/** The phone holds the video: its media entry, frames and thumbnail; the Uri its pick gives. */
	static Uri holdVideo(byte[] movie) throws Exception {
		Gallery.video = new File(Environment.getExternalStorageDirectory(), "movie.mp4");
		Files.write(Gallery.video.toPath(), movie);
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		ShadowMediaMetadataRetriever.addFrame(Gallery.video.getPath(), 0, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
		ShadowMediaMetadataRetriever.addFrame(Gallery.video.getPath(), 21000000, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
		return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 7);
	}

	@Test
	public void aVideoPickedAfterATrimmedOneStartsUntrimmed() throws Exception {
		Intent main = meAndDana("972541212051", "972541212052");
		danaSends("hi", null);
		check(app);
		ChatPage chat = openChat(main);
		ShadowPausedAsyncTask.overrideExecutor(background);
		Uri picked = holdVideo(randomBytes(100000));
		pick(chat, "Video", picked);
		shadowOf(Looper.getMainLooper()).idle();
		drag(((ViewGroup) chat.findViewById(R.id.sliderPlace)).getChildAt(0), 0, 1 / 3f);
		find(chat.getWindow().getDecorView(), "Send").performClick();

		pick(chat, "Video", picked);
		shadowOf(Looper.getMainLooper()).idle();
		TextView edited = (TextView) chat.findViewById(R.id.editedVideoDetails);
		assertTrue(edited.getText().toString(), edited.getText().toString().endsWith("640x360, 00:21, ~5.0MB"));
		// The phone makes the thumbnail anew (the app recycled the first).
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
		find(chat.getWindow().getDecorView(), "Send").performClick();
		assertEquals(Arrays.asList("14 640x360,7,21", "21 640x360,0,21"),
				query("select videoDuration || ' ' || videoCopyDetails from messages where msgType = 'V' order by num"));
	}

	@Test
	public void pickedVideoIsEncodedAndUploadedAfterCancelAndResumeAndTrimmed() throws Exception {
		Intent main = meAndDana("972541212021", "972541212022");
		danaSends("hi", null);
		check(app);
		ChatPage chat = openChat(main);
		ShadowPausedAsyncTask.overrideExecutor(background);

		byte[] movie = randomBytes(2500000);
		Uri picked = holdVideo(movie);

		// Picking it opens the trim screen with its previews and sizes.
		pick(chat, "Video", picked);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(64, shown(chat.findViewById(R.id.photoDisplayImage01)).getWidth());
		assertEquals(32, shown(chat.findViewById(R.id.photoDisplayImage07)).getWidth());
		assertTrue(((TextView) chat.findViewById(R.id.origVideoDetails)).getText().toString().endsWith("00:21, 2.0MB"));
		TextView edited = (TextView) chat.findViewById(R.id.editedVideoDetails);
		assertTrue(edited.getText().toString().endsWith("640x360, 00:21, ~5.0MB"));

		// Sent whole, then cancelled before its work has begun: nothing is uploaded, the row offers resume.
		find(chat.getWindow().getDecorView(), "Send").performClick();
		tap(chat, 1, "Cancel");
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, danaReceives().size());

		// Resume: encoded and uploaded, each with progress on the row; Dana gets the video.
		tap(chat, 1, "Upload");
		background.runAll();
		boolean[] progress = partWay(chat, 1);
		assertTrue("encode progress", progress[0]);
		assertTrue("upload progress", progress[1]);
		ArrayList<JSONObject> got = danaReceives();
		assertEquals(1, got.size());
		assertEquals("V", got.get(0).getString("msgType"));
		assertEquals("21", got.get(0).getString("videoDuration"));
		assertEquals(String.valueOf(movie.length), got.get(0).getString("videoSize"));
		assertFalse(got.get(0).getString("image64").isEmpty());
		assertEquals(got.get(0).getString("messageId"), query("select serverMsgNum from messages where msgType = 'V' and status = '1'").get(0));
		assertArrayEquals(movie, Files.readAllBytes(new File(query("select videoLocalUrl from messages where msgType = 'V'").get(0)).toPath()));
		find(row(chat, 1), "Play");

		// Trimming it again: the minimum dragged past the maximum stops at it; then the span 7 s to 14 s.
		pick(chat, "Video", picked);
		shadowOf(Looper.getMainLooper()).idle();
		View bar = ((ViewGroup) chat.findViewById(R.id.sliderPlace)).getChildAt(0);
		drag(bar, 1, 2 / 3f);
		drag(bar, 0, 1);
		assertTrue(edited.getText().toString(), edited.getText().toString().endsWith("640x360, 00:00, ~0.0MB"));
		drag(bar, 2 / 3f, 1 / 3f);
		assertTrue(edited.getText().toString(), edited.getText().toString().endsWith("640x360, 00:07, ~1.0MB"));
	}

	@Test
	public void receivedVideoShowsItsThumbnailDownloadsAfterCancelAndPlays() throws Exception {
		Intent main = meAndDana("972541212031", "972541212032");
		byte[] movie = randomBytes(200000);
		post("/messanger/api.v3/messages/video-uploading.asp", "userNum", dana[0], "password", dana[1], "num", "1",
				"fromUserNum", dana[0], "toUserNum", me, "insertDate", now(), "msgText", "Video", "groupNum", "0",
				"image64Small", base64(jpeg(96, 96)), "videoSize", String.valueOf(movie.length), "videoDuration", "5",
				"video", base64(movie));
		check(app);
		ChatPage chat = openChat(main);
		ShadowPausedAsyncTask.overrideExecutor(background);

		// The row shows the sent thumbnail and a download button.
		assertEquals(96, shown(row(chat, 0).findViewById(R.id.imageView1)).getWidth());

		// A download cancelled keeps nothing and offers the download again.
		tap(chat, 0, "Download");
		tap(chat, 0, "Cancel");
		background.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		File videos = new File(Environment.getExternalStorageDirectory(), "Messenger/Media/Messenger_Video");
		assertEquals(0, videos.list().length);
		assertEquals("", query("select videoLocalUrl from messages").get(0));

		// Downloaded with progress, it plays.
		tap(chat, 0, "Download");
		background.runAll();
		assertTrue("download progress", partWay(chat, 0)[1]);
		String local = query("select videoLocalUrl from messages").get(0);
		assertArrayEquals(movie, Files.readAllBytes(new File(local).toPath()));
		tap(chat, 0, "Play");
		Intent play = shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/mp4", play.getType());
		assertEquals(local, play.getData().getPath());
	}
}
