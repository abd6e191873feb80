package com.prisatia.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisatia.messenger.include.SpellCheck;
import com.prisatia.messenger.services.msgUpDown;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/** The alarm and a push each start one check of new messages when no screen is open. */
public class BackgroundCheckTest extends AppTestBase {

	static final String ME = "972541800001", DAN = "972541800002";

	@Test
	public void alarmAndPushEachStartOneCheckWhenNoScreenIsOpen() throws Exception {
		Robolectric.buildActivity(MainActivity.class, registerThisPhone(ME, "Me")).setup().pause().stop().destroy();
		String[] dan = otherPhone(DAN, "Dan");
		dropStartedServices();

		send(dan, "from the alarm");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarms.peekNextScheduledAlarm().getIntervalMs());
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		runStartedCheck();
		assertEquals(1, stored("from the alarm"));
		assertEquals("from the alarm", shadowOf(notification()).getContentText().toString());

		send(dan, "from the push");
		deliverPush("Dan: from the push");
		assertEquals("Dan: from the push", shadowOf(notification()).getContentText().toString());
		runStartedCheck();
		assertEquals(1, stored("from the push"));
	}

	@Test
	public void withTheChatListOpenNeitherStartsACheck() throws Exception {
		Robolectric.buildActivity(MainActivity.class, registerThisPhone("972541800003", "Me")).setup();
		dropStartedServices();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		deliverPush("Dan: hi");
		assertEquals("Dan: hi", shadowOf(notification()).getContentText().toString());
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** The push service delivers a message to the app's GCMIntentService, which handles it on its own thread. */
	void deliverPush(String message) throws Exception {
		GCMIntentService push = Robolectric.buildService(GCMIntentService.class,
				new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message)).create().startCommand(0, 1).get();
		idleUntil("push handled", () -> shadowOf(push).isStoppedBySelf());
	}

	/** Runs the msgUpDown start that was asked for, as the system would, until its one check ends. */
	void runStartedCheck() throws Exception {
		idleUntil("check asked for", () -> shadowOf(app).peekNextStartedService() != null);
		Intent check = shadowOf(app).getNextStartedService();
		assertEquals(msgUpDown.class.getName(), check.getComponent().getClassName());
		assertEquals("y", check.getStringExtra("exitFlag"));
		Robolectric.buildService(msgUpDown.class, check).create().startCommand(0, 1);
		idleUntil("check ended", () -> msgUpDown.loopFlag == 0);
	}

	void dropStartedServices() {
		while (shadowOf(app).getNextStartedService() != null) {
		}
	}

	static void send(String[] from, String text) throws Exception {
		post("/messanger/api.v3/messages/message-adding.asp", "userNum", from[0], "password", from[1],
				"allMessages", "1\u0001" + from[0] + "\u0001" + ME + "\u00012024-05-01 10:00:00\u0001" + text + "\u00010\u0001");
	}

	Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	static int stored(String text) {
		SQLiteDatabase db = SpellCheck.openDatabase();
		Cursor c = db.rawQuery("select num from messages where msgText = ? and fromUserNum = ?", new String[] {text, DAN});
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}
}
