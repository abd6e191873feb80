/*
 * Runs the app as a phone would start it, but from main and not from the test suite. main fills in
 * the server and Robolectric properties, runs the single test through JUnitCore, prints each
 * failure's trace and exits with 0 or 1. The test seeds phone contacts and a media player,
 * launches the launcher activity and keeps building whatever activity each screen starts until one
 * starts none. It then prints that last screen's class, title and visible texts, and renders its
 * window to a PNG.
 */
package com.prisatia.messenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The README's start command (not a test, not in the test run): does what the phone does to start the
 * app against the chat server at messenger.server, then prints the screen that shows and saves it as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	public static void main(String[] args) {
		// A server given with -D on the command line is kept; otherwise a local default is used.
		System.setProperty("messenger.server", System.getProperty("messenger.server", "http://127.0.0.1:8080"));
		// Set before runClasses so the value is in place when Robolectric starts the run.
		System.setProperty("robolectric.bindRealServices", "true");
		Result result = JUnitCore.runClasses(StartApp.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PhoneContacts.entries.add(new String[] {"Dana", "+972 50-111-1111"});
		PhoneContacts.entries.add(new String[] {"Omer", "050-222-2222"});
		PhoneContacts.entries.add(new String[] {"Noa", "+1 202 555 0143"});
		// Serves the three entries above through the contacts authority, so the app finds them in
		// the phone's contacts.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		// Every media source reports a duration of 200 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));

		Activity screen = Robolectric.buildActivity(MainActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		Intent next;
		// Each intent a screen starts is turned into its activity class and set up in turn; the
		// loop stops on the first screen that starts nothing.
		while ((next = settle(screen)) != null) {
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}

		System.out.println("Screen: " + screen.getClass().getName());
		System.out.println("Title: " + screen.getTitle());
		printTexts(screen.getWindow().getDecorView());
		View decor = screen.getWindow().getDecorView();
		// Sized from the laid-out decor view; a zero width or height would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so target must already exist there.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved: target/screen.png");
	}

	/** Lets the screen's start-up requests finish; returns the screen it opened, if any. */
	private static Intent settle(Activity screen) throws InterruptedException {
		// Forty rounds of idling the main looper with a 50 ms sleep, about two seconds in all,
		// give background requests time to post their results back.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// null when the screen started nothing, which ends the loop in start.
		return shadowOf(screen).getNextStartedActivity();
	}

	private static void printTexts(View view) {
		// Only shown, non-empty TextViews are printed; children are visited depth-first in their
		// order.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
