/*
 * Robolectric tests of group chats: creating a group through the name and people-selection
 * screens, the group info screen with its members, adding people, renaming and leaving, and the
 * list of members shown under each message as having seen it. Other phones act by posting straight
 * to the server's group and message endpoints, while this phone goes through its activities. check
 * runs this phone's message pass, so changes made on the server reach the local database before a
 * screen is read. The helpers at the end register the user and open the list, start a group from
 * another phone, and read rows the way the adapters draw them.
 */
package com.prisatia.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prisatia.messenger.chat.ChatPage;
import com.prisatia.messenger.groups.GroupInfo;
import com.prisatia.messenger.groups.GroupNameEdit;
import com.prisatia.messenger.groups.GroupsCreateName;
import com.prisatia.messenger.groups.GroupsCreateSelectPeople;
import com.prisatia.messenger.include.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GroupsTest extends AppTestBase {

	@Test
	public void newGroupIsCreatedOnTheServerAndItsChatOpens() throws Exception {
		String[] dana = otherPhone("972541500101", "Dana");
		// Dana is both registered on the server and in the phone's contacts, so the
		// people-selection list offers her.
		ActivityController<MainActivity> main = chatList("972541500100", "Dana", "+972541500101");
		shadowOf(main.get()).clickMenuItem(R.id.menu_newGroup);
		GroupsCreateName name = next(main.get(), GroupsCreateName.class);
		name.openContactList(null);
		// With no name typed, openContactList starts no activity.
		assertNull("an empty name does not go on", shadowOf(name).getNextStartedActivity());

		// A name of spaces goes on, and the server's refusal shows; nothing is stored.
		((EditText) name.findViewById(R.id.txtGroupName)).setText("  ");
		name.openContactList(null);
		GroupsCreateSelectPeople select = next(name, GroupsCreateSelectPeople.class);
		// Creating with nobody ticked sends the name of spaces to the server.
		shadowOf(select).clickMenuItem(R.id.action_create);
		// The toast comes only after the server's reply, which arrives off the main thread.
		idleUntil("refused", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("The group name is empty", ShadowToast.getTextOfLatestToast());
		// The refused group is not stored locally.
		assertEquals(0, count("select * from groups"));

		((EditText) name.findViewById(R.id.txtGroupName)).setText("Trip");
		name.openContactList(null);
		GroupsCreateSelectPeople select2 = next(name, GroupsCreateSelectPeople.class);
		tick((ListView) select2.findViewById(R.id.listViewSelect), "Dana");
		shadowOf(select2).clickMenuItem(R.id.action_create);
		// Creation goes through the server; the ChatPage start is the sign that it ended.
		idleUntil("created", () -> shadowOf(select2).peekNextStartedActivity() != null);
		ChatPage chat = next(select2, ChatPage.class);
		assertEquals("Trip", chat.getTitle().toString());
		// Dana's group list proves that the server has the group with this phone's number as a
		// member.
		String onServer = post("/messanger/api.v3/groups/group-list.asp", "userNum", dana[0], "password", dana[1], "lastChange", "");
		assertTrue(onServer, onServer.contains("\"groupName\":\"Trip\"") && onServer.contains("972541500100"));

		// Pausing and resuming reloads the chat list, and the new group appears as its only title.
		main.pause().resume();
		assertEquals(Arrays.asList("Trip"), rows(main.get().findViewById(R.id.listView1), R.id.txtTitle));
	}

	@Test
	public void groupInfoShowsMembersAddsPeopleRenamesAndLeaves() throws Exception {
		String[] dana = otherPhone("972541600101", "Dana");
		otherPhone("972541600102", "Eli");
		PhoneContacts.entries.add(new String[] {"Eli", "+972541600102"});
		ActivityController<MainActivity> main = chatList("972541600100", "Dana", "+972541600101");
		groupFrom(dana, "972541600100", "Trip", "hi all");
		ChatPage chat = openChat(main);
		shadowOf(chat).clickMenuItem(R.id.menu_moreInfo);
		GroupInfo info = next(chat, GroupInfo.class);
		assertEquals("Trip", ((TextView) info.findViewById(R.id.txtGroupName)).getText().toString());
		// Sorted because the order in which members are listed is not fixed here.
		assertEquals(Arrays.asList("Dana", "Me"), sorted(rows(info.findViewById(R.id.listView1), R.id.txtTitle)));

		shadowOf(info).clickMenuItem(R.id.action_addPeople);
		GroupsCreateSelectPeople select = next(info, GroupsCreateSelectPeople.class);
		tick((ListView) select.findViewById(R.id.listViewSelect), "Eli");
		shadowOf(select).clickMenuItem(R.id.action_create);
		idleUntil("added", () -> shadowOf(select).peekNextStartedActivity() != null);
		// The selection screen reopens GroupInfo with its own intent; a fresh GroupInfo built from
		// that intent shows the new member.
		ActivityController<GroupInfo> info2 = Robolectric.buildActivity(GroupInfo.class, shadowOf(select).getNextStartedActivity()).setup();
		assertEquals(Arrays.asList("Dana", "Eli", "Me"), sorted(rows(info2.get().findViewById(R.id.listView1), R.id.txtTitle)));

		// GroupNameEdit: the server's refusal shows and nothing changes; an accepted name is stored.
		info2.get().editGroupName(null);
		GroupNameEdit edit = next(info2.get(), GroupNameEdit.class);
		((EditText) edit.findViewById(R.id.txtGroupName)).setText("");
		// An empty name is refused by the server, and the local name stays Trip.
		edit.createGroup(null);
		idleUntil("refused", () -> "The group name is empty".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals(1, count("select * from groups where name = 'Trip'"));
		((EditText) edit.findViewById(R.id.txtGroupName)).setText("Hike");
		edit.createGroup(null);
		// Once the server accepts the name, the edit screen finishes.
		idleUntil("renamed", edit::isFinishing);
		String onServer = post("/messanger/api.v3/groups/group-list.asp", "userNum", dana[0], "password", dana[1], "lastChange", "");
		assertTrue(onServer, onServer.contains("\"groupName\":\"Hike\""));
		// The resume reloads the stored name.
		info2.pause().resume();
		assertEquals("Hike", ((TextView) info2.get().findViewById(R.id.txtGroupName)).getText().toString());

		info2.get().groupDel(null);
		// groupDel first asks for confirmation; the positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil("left", () -> shadowOf(info2.get()).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(info2.get()).getNextStartedActivity().getComponent().getClassName());
		onServer = post("/messanger/api.v3/groups/group-list.asp", "userNum", dana[0], "password", dana[1], "lastChange", "");
		// On the server the group remains as Hike but without this phone's number.
		assertTrue(onServer, onServer.contains("Hike") && !onServer.contains("972541600100"));
		// All three local tables must be empty, so the sum of the counts is 0.
		assertEquals(0, count("select * from groups") + count("select * from groups_users") + count("select * from messages"));
	}

	@Test
	public void groupChatShowsSendersAndWhoSawWhichMessage() throws Exception {
		String[] dana = otherPhone("972541700101", "Dana");
		ActivityController<MainActivity> main = chatList("972541700100", "Dana", "+972541700101");
		groupFrom(dana, "972541700100", "Trip", "hi all");
		ChatPage chat = openChat(main);
		ListView list = chat.findViewById(R.id.listView1);
		// rows keeps only visible views, so only Dana's message shows a sender name.
		assertEquals(Arrays.asList("Dana"), rows(list, R.id.txtName));

		// The user types once the screen has settled: an upload still running would skip this one
		// until the polling loop's next pass, which this test does not run.
		settle();
		((EditText) chat.findViewById(R.id.editText1)).setText("see you");
		chat.msgSend(null);
		// serverMsgNum above 0 marks a message the server has stored.
		idleUntil("sent", () -> count("select * from messages where serverMsgNum > 0 and fromUserNum = '972541700100'") == 1);
		// Dana's phone gets the message and tells the server it was seen.
		Matcher id = Pattern.compile("\"messageId\":\"(\\d+)\"").matcher(post("/messanger/api.v3/messages/message-checking-v3.2.asp",
				"userNum", dana[0], "password", dana[1], "lastChange", "", "version", ""));
		assertTrue(id.find());
		// Reports that id as seen, in allnums0 with a trailing comma.
		post("/messanger/api.v3/messages/message-status-update.asp", "userNum", dana[0], "password", dana[1],
				"allnums0", id.group(1) + ",", "allnums1", "", "allnums2", "");
		// The receipt is not shown before this phone's next check.
		assertFalse(readers(list, 1).contains("Dana"));
		check(app);
		assertTrue(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txtMessage)).getText().toString().contains("see you"));
		// Row 1 is the sent message (row 0 is Dana's hi all), and after the check it lists Dana as
		// a reader.
		assertTrue(readers(list, 1).contains("Dana"));
		assertEquals(0, readers(list, 0).size());
	}

	@Test
	public void eachMessageShowsOnlyTheMembersWhoLastSawIt() throws Exception {
		String[] dana = otherPhone("972541800101", "Dana");
		String[] eli = otherPhone("972541800102", "Eli");
		String[] fay = otherPhone("972541800103", "Fay");
		ActivityController<MainActivity> main = chatList("972541800100", "Dana", "+972541800101");
		// A group of four: Dana, this phone, Eli and Fay.
		String group = groupOf(dana, "Trip", "972541800100", eli[0], fay[0]);
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			// The times end in :00 and :01, so text 0 is row 0; say returns the server's JSON with
			// the messageId.
			ids[i] = new JSONObject(say(dana, "0", String.valueOf(i + 1), "2024-05-01 10:00:0" + i, "text " + i, group)).getString("messageId");
		}
		// Eli has seen the first message and Fay the second; Dana has seen none.
		for (String[] reader : new String[][] {{eli[0], eli[1], ids[0]}, {fay[0], fay[1], ids[1]}}) {
			post("/messanger/api.v3/messages/message-status-update.asp", "userNum", reader[0], "password", reader[1],
					"allnums0", reader[2] + ",", "allnums1", "", "allnums2", "");
		}
		check(app);
		ListView list = openChat(main).findViewById(R.id.listView1);
		// Eli is listed only under the message he last saw, and Fay only under hers.
		assertEquals(Arrays.asList(eli[0]), readers(list, 0));
		assertEquals(Arrays.asList(fay[0]), readers(list, 1));
	}

	/** The app's background tasks have ended and their results are shown. */
	public void settle() throws Exception {
		// AsyncTask's pool is a ThreadPoolExecutor; no active task and an empty queue mean nothing
		// is running or waiting.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		idleUntil("background tasks", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		// Runs the results those tasks posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** This phone's user registers with one phone contact (name, phone) and the chat list opens. */
	ActivityController<MainActivity> chatList(String number, String contact, String phone) throws Exception {
		PhoneContacts.entries.add(new String[] {contact, phone});
		// The intent from registerThisPhone opens the chat list as that user.
		return Robolectric.buildActivity(MainActivity.class, registerThisPhone(number, "Avi")).setup();
	}

	/** Another phone creates a group with this user and writes in it; this phone checks its messages. */
	static void groupFrom(String[] other, String me, String name, String text) throws Exception {
		// The message goes to "0" with the group number as its last argument, and groupOf returns
		// that number.
		say(other, "0", "1", "2024-05-01 10:00:00", text, groupOf(other, name, me));
		// This phone's check pulls in the group and its message.
		check(RuntimeEnvironment.getApplication());
	}

	/** The chat list comes back to the front and its only row, the group, is tapped. */
	static ChatPage openChat(ActivityController<MainActivity> main) {
		// The resume reloads the list so that the group row appears at the top.
		main.pause().resume();
		return openTopChat(main);
	}

	static void tick(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			// The adapter's items are names; every row matching the name is clicked, so a repeated
			// name would be ticked once per row.
			if (name.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, 0);
			}
		}
	}

	/** The texts of one view in each row of a list, as its adapter draws them. */
	static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView t = list.getAdapter().getView(i, null, list).findViewById(id);
			// Hidden views are skipped, so a row without a visible name adds nothing.
			if (t.getVisibility() == View.VISIBLE) {
				texts.add(t.getText().toString());
			}
		}
		return texts;
	}

	/** The names shown under a message as the ones who have seen it. */
	static List<String> readers(ListView list, int position) {
		FlowLayout users = list.getAdapter().getView(position, null, list).findViewById(R.id.viewUsers);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < users.getChildCount(); i++) {
			// Each child of the FlowLayout is a TextView naming one reader.
			names.add(((TextView) users.getChildAt(i)).getText().toString());
		}
		return names;
	}

	static List<String> sorted(List<String> list) {
		// Sorts in place and returns the same list.
		Collections.sort(list);
		return list;
	}

}
