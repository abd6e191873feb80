package com.prisatia.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.prisatia.messenger.chat.ChatPage;
import com.prisatia.messenger.groups.GroupsCreateName;
import com.prisatia.messenger.include.SpellCheck;
import com.prisatia.messenger.include.dbTableUpdater;
import com.prisatia.messenger.pages.ContactList;
import com.prisatia.messenger.pages.SettingPage;
import com.prisatia.messenger.services.downloadTask;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class ChatListTest extends AppTestBase {

	static final String ME = "972557100001", BOB = "972557100002", CAROL = "972557100003";
	static final String ME2 = "972557200001", ZOE = "972557200002", ADAM = "972557200003";

	@Test
	public void listShowsEachChatNewestFirstAndOpensIt() throws Exception {
		PhoneContacts.entries.add(new String[] {"Bob", "+" + BOB});
		PhoneContacts.entries.add(new String[] {"Carol", "+" + CAROL});
		String[] bob = otherPhone(BOB, "Bob");
		String[] carol = otherPhone(CAROL, "Carol");
		Intent start = registerThisPhone(ME, "Me");
		String group = groupOf(bob, "Team", ME);
		say(carol, ME, "1", "2020-01-01 10:00:00", "old one", "0");
		say(bob, ME, "1", "2021-05-06 07:08:00", "first", "0");
		say(bob, ME, "2", "2021-05-06 07:09:00", "hi \uD83D\uDE04", "0");
		say(bob, "", "3", "2022-02-03 04:05:00", "to all", group);
		check(app);
		// The user's photo, as the profile page stores it.
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		SQLiteDatabase db = app.openOrCreateDatabase("sugmeDB", 0, null);
		db.execSQL("update userInfo set profileImage = ?", new Object[] {Base64.encodeToString(png.toByteArray(), Base64.DEFAULT)});
		db.close();

		MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		ListView list = (ListView) main.findViewById(R.id.listView1);
		assertEquals(3, list.getAdapter().getCount());
		assertRow(list, 0, "Team", "Bob: to all", "Feb-03-2022 04:05", "1");
		assertRow(list, 1, "Bob", "hi \uD83D\uDE04", "May-06-2021 07:09", "2");
		assertRow(list, 2, "Carol", "old one", "Jan-01-2020 10:00", "1");
		Spanned bobText = (Spanned) ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txtSubTitle)).getText();
		assertEquals(1, bobText.getSpans(0, bobText.length(), ImageSpan.class).length);
		assertEquals("Me", ((TextView) main.findViewById(R.id.txtName)).getText().toString());
		assertEquals("+" + ME, ((TextView) main.findViewById(R.id.txtPhone)).getText().toString());
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) main.findViewById(R.id.imgProfile)).getDrawable();
		assertEquals(30, shown.getBitmap().getWidth());
		assertEquals(View.GONE, main.findViewById(R.id.lineAdmin).getVisibility());

		list.performItemClick(null, 1, 0);
		assertEquals("Bob", next(main, ChatPage.class).getTitle().toString());
		list.performItemClick(null, 0, 0);
		assertEquals("Team", next(main, ChatPage.class).getTitle().toString());

		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_newChat));
		assertStarted(main, ContactList.class);
		main.showPopup(list);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_newGroup));
		assertStarted(main, GroupsCreateName.class);
		main.openContactList(list);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertStarted(main, ContactList.class);
	}

	@Test
	public void contactListSendsPhoneContactsAndListsTheRegisteredOnes() throws Exception {
		PhoneContacts.entries.add(new String[] {"Zoe", "+" + ZOE});
		PhoneContacts.entries.add(new String[] {"Nobody", "+972557199999"});
		otherPhone(ZOE, "Zoe");
		otherPhone(ADAM, "Adam");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, registerThisPhone(ME2, "Me")).setup().get();
		// The start-up sync ends first (the tasks of the serial executor run one after another).
		AtomicBoolean synced = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> synced.set(true));
		idleUntil("start-up sync", synced::get);
		// The user saves a new contact, then opens the contact list.
		PhoneContacts.entries.add(new String[] {"Adam", "0" + ADAM.substring(3)});
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_newChat));
		ContactList contacts = next(main, ContactList.class);
		ListView list = (ListView) contacts.findViewById(R.id.listView1);
		idleUntil("the contacts synced", () -> list.getAdapter().getCount() > 1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Adam", title(list, 0));
		assertEquals("Zoe", title(list, 1));
		list.performItemClick(null, 0, 0);
		Intent chat = shadowOf(contacts).peekNextStartedActivity();
		assertEquals("u", chat.getStringExtra("cType"));
		assertEquals("Adam", next(contacts, ChatPage.class).getTitle().toString());
	}

	@Test
	public void unreadMessagesWithoutAGroupNumberAreCounted() throws Exception {
		Intent start = registerThisPhone(ME, "Me");
		// A message as an older version stored it, before the group number was kept.
		SQLiteDatabase db = SpellCheck.openDatabase();
		db.execSQL("insert into messages (fromUserNum, toUserNum, insertDate, msgText, readFlag) values (?, ?, ?, ?, '0')",
				new Object[] {BOB, ME, "2021-05-06 07:08:00", "old"});
		db.close();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		assertRow((ListView) main.findViewById(R.id.listView1), 0, BOB, "old", "May-06-2021 07:08", "1");
	}

	@Test
	public void aContactWithoutAPhotoIsStored() throws Exception {
		new dbTableUpdater(app).startTableChecking();
		PhoneContacts.entries.add(new String[] {"Zoe", "+" + ZOE});
		// The server's record ends after the number.
		serverReplying(ok("Zoe\u0001" + ZOE + "\u0002"));
		assertEquals(1, (int) new downloadTask(app).syncContancts(""));
		assertEquals(1, count("select * from mContacts where name = 'Zoe' and ifnull(profileImage, '') = ''"));
	}

	@Test
	public void adminRowShowsOnlyForTheAdminNumberAndOpensSettings() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, registerThisPhone("972500000000", "Admin")).setup().get();
		View row = main.findViewById(R.id.lineAdmin);
		assertEquals(View.VISIBLE, row.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.txtAdmin).getVisibility());
		row.performClick();
		assertStarted(main, SettingPage.class);
	}

	static String title(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txtTitle)).getText().toString();
	}

	static void assertRow(ListView list, int position, String name, String text, String time, String counter) {
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(name, title(list, position));
		assertEquals(text, ((TextView) row.findViewById(R.id.txtSubTitle)).getText().toString());
		assertEquals(time, ((TextView) row.findViewById(R.id.txtTime)).getText().toString());
		assertEquals(counter, ((TextView) row.findViewById(R.id.txtCounter)).getText().toString());
	}

	static void assertStarted(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("started " + intent, intent != null && intent.getComponent().getClassName().equals(expected.getName()));
	}
}
