package com.prisatia.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListView;

import com.prisatia.messenger.chat.ChatPage;
import com.prisatia.messenger.include.SpellCheck;
import com.prisatia.messenger.register.Newuser;
import com.prisatia.messenger.services.msgUpDown;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;

public class ReceivingTest extends AppTestBase {

	static int sounds;

	/** The phone's sounds, counted as they start (the host's player looks up its next playback event then). */
	@SuppressWarnings({"rawtypes", "unchecked"})
	static void countSounds() {
		sounds = 0;
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			MediaInfo info = new MediaInfo(200, 0);
			info.events = new TreeMap(info.events) {
				@Override
				public Map.Entry higherEntry(Object offset) {
					sounds++;
					return super.higherEntry(offset);
				}
			};
			return info;
		});
	}

	@Test
	public void withNoScreenOpenNewMessagesAreStoredAnnouncedAndAcknowledged() throws Exception {
		PhoneContacts.entries.add(new String[] {"Bob", "+972557500002"});
		String[] bob = otherPhone("972557500002", "Bob");
		registerThisPhone("972557500001", "Me");
		say(bob, "972557500001", "7", "2024-03-04 05:06:07", "one", "0");
		say(bob, "972557500001", "8", "2024-03-04 05:06:08", "two", "0");
		countSounds();
		check(app);

		assertEquals(2, count("select * from messages where fromUserNum = '972557500002' and msgText in ('one', 'two')"));
		assertTrue(sounds > 0);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("2 new messages.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Bob's phone hears that both arrived.
		String acks = "";
		JSONArray got = alerts(bob);
		for (int i = 0; i < got.length(); i++) {
			if (got.getJSONObject(i).getString("alertType").equals("newStatus")) {
				acks += got.getJSONObject(i).getString("senderMsgNum") + got.getJSONObject(i).getString("getterStatus") + " ";
			}
		}
		assertEquals("72 82 ", acks);
	}

	@Test
	public void anOpenChatShowsNewMessagesAndTheOtherSidesTicks() throws Exception {
		PhoneContacts.entries.add(new String[] {"Bob", "+972557600002"});
		String[] bob = otherPhone("972557600002", "Bob");
		Intent start = registerThisPhone("972557600001", "Me");
		say(bob, "972557600001", "1", "2024-03-04 05:06:07", "hello", "0");
		check(app);
		alerts(bob);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, start).setup();
		ChatPage chat = openTopChat(main);
		// The polling service the page starts (its loop, run here for one check).
		check(app);
		((EditText) chat.findViewById(R.id.editText1)).setText("ping");
		chat.findViewById(R.id.button1).performClick();
		idleUntil("sent", () -> ChatPageTest.status(ChatPageTest.row(chat, 1)) == R.drawable.singlev);

		// Bob's phone gets "ping" and acknowledges it, then answers.
		String id = alerts(bob).getJSONObject(0).getString("messageId");
		post("/messanger/api.v3/messages/message-status-update.asp", "userNum", bob[0], "password", bob[1],
				"allnums0", id + ",", "allnums1", "", "allnums2", "");
		String typed = "He said \"1 < 2\" & left";
		say(bob, "972557600001", "2", "2024-03-04 05:07:00", SpellCheck.spell(typed), "0");
		check(app);

		assertEquals(3, ((ListView) chat.findViewById(R.id.listView1)).getAdapter().getCount());
		assertEquals(typed, ChatPageTest.text(chat, 2));
		assertEquals(R.drawable.doublev, ChatPageTest.status(ChatPageTest.row(chat, 1)));
		JSONObject ack = alerts(bob).getJSONObject(0);
		assertEquals("newStatus", ack.getString("alertType"));
		assertEquals("2", ack.getString("senderMsgNum"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anImageWhoseDataIsNoPictureIsStoredWithoutAFile() throws Exception {
		String[] bob = otherPhone("972557800002", "Bob");
		registerThisPhone("972557800001", "Me");
		post("/messanger/api.v3/messages/message-adding.asp", "userNum", bob[0], "password", bob[1], "allMessages",
				String.join("\u0001", "1", bob[0], "972557800001", "2024-03-04 05:06:07", "image", "0",
						Base64.encodeToString("no picture".getBytes(), Base64.NO_WRAP) + "\u0002"));
		check(app);
		assertEquals(1, count("select * from messages where msgType = 'I' and imageLocalUrl = ''"));
	}

	@Test
	public void aLoginErrorOpensRegistration() throws Exception {
		String me = "972557700001";
		MainActivity main = Robolectric.buildActivity(MainActivity.class, registerThisPhone(me, "Me")).setup().get();
		// The number is registered again on another phone: the stored password no longer works.
		otherPhone(me, "Me");
		Robolectric.buildService(msgUpDown.class, new Intent(app, msgUpDown.class).putExtra("exitFlag", "y"))
				.create().startCommand(0, 1);
		idleUntil("registration opens", () -> shadowOf(main).peekNextStartedActivity() != null);
		next(main, Newuser.class);
		assertEquals("Error:login", ShadowToast.getTextOfLatestToast());
	}
}
