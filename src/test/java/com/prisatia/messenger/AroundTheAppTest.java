package com.prisatia.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.prisatia.messenger.chat.ChatPage;
import com.prisatia.messenger.chat.Picture_view;
import com.prisatia.messenger.chat.VideoPage;
import com.prisatia.messenger.chat.WebBoxView;
import com.prisatia.messenger.imageSlider.FullScreenViewActivity;
import com.prisatia.messenger.pages.About;
import com.prisatia.messenger.register.Newuser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** New version, About, tell a friend, the web pages and their bridge, crash records. */
public class AroundTheAppTest extends AppTestBase {

	MainActivity launch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		assertEquals(Newuser.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		return main;
	}

	@Test
	public void newerVersionOffersUpdateThatOpensTheStore() throws Exception {
		server.setVersion("1.0.1");
		MainActivity main = launch();
		idleUntil("update offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market", store.getData().getScheme());
	}

	@Test
	public void sameOrOlderVersionOffersNothing() throws Exception {
		MainActivity main = launch();
		assertEquals(0, (int) main.new checkNewVersion().doInBackground());
		server.setVersion("0.9.9");
		assertEquals(0, (int) main.new checkNewVersion().doInBackground());
	}

	@Test
	public void aboutShowsVersionAndTellFriendOffersAShareChooser() throws Exception {
		MainActivity main = launch();
		main.openAbout(null);
		About about = next(main, About.class);
		assertEquals("Version 1.0.0", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());

		main.tellFriend(null);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http"));
	}

	@Test
	public void photoPageListsReceivedImagesAndItsBridgeOpensAndShows() throws Exception {
		Intent mainIntent = registerThisPhone("972541900001", "Me");
		String[] dan = otherPhone("972541900002", "Dan");
		String jpeg = Base64.encodeToString(app.getAssets().open("imageNotAvailable.jpg").readAllBytes(), Base64.NO_WRAP);
		say(dan, "972541900001", "1", "2024-05-01 10:00:00", "", "0\u0001" + jpeg + "\u0002");
		check(app);

		MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
		main.openWebBoxView(null);
		WebBoxView box = next(main, WebBoxView.class);
		WebView web = box.findViewById(R.id.webView1);
		assertEquals("file:///android_asset/android/photo-list.html#0,0,0", shadowOf(web).getLastLoadedUrl());
		assertTrue(new String(app.getAssets().open("android/photo-list.html").readAllBytes()).contains("Android.getImagesList"));

		// What the page calls through the bridge.
		WebAppInterface bridge = (WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
		JSONArray all = new JSONObject(bridge.getImagesList("0", "0")).getJSONArray("list_contacts");
		assertEquals(1, all.length());
		assertTrue(new File(all.getJSONObject(0).getString("imageLocalUrl")).length() > 0);
		assertEquals(1, new JSONObject(bridge.getImagesList("0", dan[0])).getJSONArray("list_contacts").length());
		assertEquals(0, new JSONObject(bridge.getImagesList("0", "972541900003")).getJSONArray("list_contacts").length());
		String num = all.getJSONObject(0).getString("num");
		bridge.openPictureView(num, "0", dan[0]);
		Intent picture = shadowOf(box).getNextStartedActivity();
		assertEquals(FullScreenViewActivity.class.getName(), picture.getComponent().getClassName());
		assertEquals(num, picture.getStringExtra("msgNum"));
		bridge.openMessageActivity(dan[0], "u");
		Intent chat = shadowOf(box).getNextStartedActivity();
		assertEquals(ChatPage.class.getName(), chat.getComponent().getClassName());
		assertEquals(dan[0], chat.getStringExtra("friendNum"));
		bridge.openVideoFile("/sdcard/video.mp4");
		VideoView video = next(box, VideoPage.class).findViewById(R.id.videoView1);
		assertEquals("/sdcard/video.mp4", shadowOf(video).getVideoPath());
		bridge.showToast("saved");
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
		bridge.alert("careful");
		assertEquals("careful", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		bridge.goBack();
		assertTrue(box.isFinishing());

		Picture_view picturePage = Robolectric.buildActivity(Picture_view.class,
				new Intent(app, Picture_view.class).putExtra("msgNum", num)).setup().get();
		WebView pictureWeb = picturePage.findViewById(R.id.webview);
		assertTrue(shadowOf(pictureWeb).getLastLoadDataWithBaseURL().data.contains("<img id='myImg' src=\"data:image/png;base64,"));
		assertTrue(shadowOf(pictureWeb).getJavascriptInterface("Android") instanceof WebAppInterface);
	}

	@Test
	public void uncaughtExceptionIsRecordedOnceAndHandedOn() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handedOn = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		try {
			MainActivity main = launch();
			main.openAbout(null);
			next(main, About.class);
			RuntimeException crash = new RuntimeException("crash");
			Thread t = new Thread(() -> {
				throw crash;
			});
			t.start();
			t.join();
			assertEquals(List.of(crash), handedOn);
			assertEquals(1, ShadowLog.getLogsForTag("SendError").stream().filter(l -> l.throwable == crash).count());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
