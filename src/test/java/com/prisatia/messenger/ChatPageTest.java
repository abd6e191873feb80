/*
 * Robolectric tests that drive the chat screen through the real activities, from the chat list to
 * the contact list to ChatPage, with a second phone acting through the test base's server helpers.
 * Text typed with an emoji must be stored, drawn with an image span, uploaded and delivered to
 * Bob's alerts, and emoji images must turn back into the same characters. The message list first
 * shows the newest 50 and loads earlier ones on a tap, and a long press offers copy and delete.
 * The helpers read rows through the list adapter's getView, as the screen would draw them.
 */
package com.prisatia.messenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prisatia.messenger.chat.ChatPage;
import com.prisatia.messenger.include.EmojiLists;
import com.prisatia.messenger.include.SpellCheck;
import com.prisatia.messenger.pages.ContactList;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChatPageTest extends AppTestBase {

	/**
	 * The UTF-16 surrogate pair of code point 0x1F604; 0x1F604 is 128516 in decimal, which is why
	 * the tag e128516 picked below adds this character.
	 */
	static final String SMILE = "\uD83D\uDE04";

	@Test
	public void sendStoresShowsAndUploadsTypedTextWithEmoji() throws Exception {
		PhoneContacts.entries.add(new String[] {"Bob", "+972557300002"});
		String[] bob = otherPhone("972557300002", "Bob");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, registerThisPhone("972557300001", "Me")).setup().get();
		main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_newChat));
		ContactList contacts = next(main, ContactList.class);
		((ListView) contacts.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		// Peeking leaves the intent for next to take, and the kept copy opens a second ChatPage at
		// the end.
		Intent chatIntent = shadowOf(contacts).peekNextStartedActivity();
		ChatPage chat = next(contacts, ChatPage.class);
		// The polling service the page starts (its loop, run here for one check).
		check(app);
		EditText input = (EditText) chat.findViewById(R.id.editText1);

		// Blank text is not sent.
		input.setText("  ");
		chat.findViewById(R.id.button1).performClick();
		// Text of only spaces stores nothing.
		assertEquals(0, count("select * from messages"));

		// Quotes, angle brackets and an ampersand must come back unchanged from the screen and
		// from the server.
		input.setText("Hi \"Bob\" <b> & ");
		// The cursor goes to the end so the picked emoji lands after the text, matching typed
		// below.
		input.setSelection(input.length());
		pickEmoji(chat, R.id.tab2Buttons, "e128516");
		chat.findViewById(R.id.button1).performClick();
		String typed = "Hi \"Bob\" <b> & " + SMILE;
		assertEquals("", input.getText().toString());
		assertEquals(1, count("select * from messages"));
		View row = row(chat, 0);
		TextView shown = (TextView) row.findViewById(R.id.txtMessage);
		assertEquals(typed, shown.getText().toString());
		// One ImageSpan draws the emoji while the text still reads as the character.
		assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class).length);
		// The upload runs off the main thread; the row's tick turns to singlev once the server
		// accepts the message.
		idleUntil("the server's OK", () -> status(row(chat, 0)) == R.drawable.singlev);
		JSONArray got = alerts(bob);
		assertEquals("newMessage", got.getJSONObject(0).getString("alertType"));
		// The server holds the text in SpellCheck's encoded form; unSpell turns it back.
		assertEquals(typed, SpellCheck.unSpell(got.getJSONObject(0).getString("msgText")));

		// The picked emoji is in the history tab of the next chat page.
		ChatPage again = Robolectric.buildActivity(ChatPage.class, chatIntent).setup().get();
		// showMoreOptions fills the emoji tabs asynchronously, so the history tab is waited for.
		again.showMoreOptions(again.findViewById(R.id.btnAttach));
		ViewGroup history = (ViewGroup) again.findViewById(R.id.tab1Buttons);
		idleUntil("emoji tabs", () -> history.getChildCount() > 0);
		assertEquals("e128516", history.getChildAt(0).getTag());
	}

	@Test
	public void emojiImagesTurnBackIntoTheirCharacters() {
		// Builds the emoji tables that both conversions read, so it must run first.
		EmojiLists.makeEmojiArr();
		String typed = "hi " + SMILE + " \u263A";
		assertEquals(typed, EmojiLists.emojiImgToString(EmojiLists.emojiStringToImg(typed)));
	}

	@Test
	public void earlierMessagesLoadInBatchesOf50AndARowCanBeCopiedOrDeleted() throws Exception {
		PhoneContacts.entries.add(new String[] {"Bob", "+972557400002"});
		String[] bob = otherPhone("972557400002", "Bob");
		Intent start = registerThisPhone("972557400001", "Me");
		for (int i = 1; i <= 60; i++) {
			// Minutes 00 to 59 give m1 the oldest time and m60 the newest.
			say(bob, "972557400001", "" + i, String.format("2024-01-01 10:%02d:00", i - 1), "m" + i, "0");
		}
		check(app);
		// Bob's phone checks for messages: the server notes his last visit.
		alerts(bob);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, start).setup();
		ChatPage chat = openTopChat(main);
		ListView list = (ListView) chat.findViewById(R.id.listView1);

		// Only the newest 50 show: 60 - 50 + 1 = 11, so row 0 is m11.
		assertEquals(50, list.getAdapter().getCount());
		assertEquals("m11", text(chat, 0));
		// The top row's button loads the 10 older ones; m1 becomes row 0 and m11 moves to row 10.
		row(chat, 0).findViewById(R.id.prevMessages).performClick();
		assertEquals(60, list.getAdapter().getCount());
		assertEquals("m1", text(chat, 0));
		assertEquals("m11", text(chat, 10));
		idleUntil("last visit", () -> chat.getActionBar().getSubtitle() != null);
		assertTrue(chat.getActionBar().getSubtitle().toString().startsWith("last seen today at "));

		// Row 59 is m60, the newest, once all 60 are loaded.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 59, 0);
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] {"Copy", "Delete"}, menu.getItems());
		menu.clickOnItem(0);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("m60", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 59, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(59, list.getAdapter().getCount());
		assertEquals(0, count("select * from messages where msgText = 'm60'"));
	}

	/** Opens the emoji tabs and taps one emoji of the given tab. */
	static void pickEmoji(ChatPage chat, int tab, String tag) throws Exception {
		chat.findViewById(R.id.btnAttach).performClick();
		ViewGroup buttons = (ViewGroup) chat.findViewById(tab);
		// The tab is ready when it holds one button per entry of peopleBlock.
		idleUntil("emoji tabs", () -> buttons.getChildCount() == EmojiLists.peopleBlock.length);
		chat.showEmoji(null);
		buttons.findViewWithTag(tag).performClick();
	}

	static View row(ChatPage chat, int position) {
		ListView list = (ListView) chat.findViewById(R.id.listView1);
		return list.getAdapter().getView(position, null, list);
	}

	static String text(ChatPage chat, int position) {
		return ((TextView) row(chat, position).findViewById(R.id.txtMessage)).getText().toString();
	}

	/** The tick image a row of one's own shows. */
	static int status(View row) {
		View tick = row.findViewById(R.id.imgStatus);
		// Gives 0 when the row has no background, else the resource the tick drawable came from.
		return tick.getBackground() == null ? 0 : shadowOf(tick.getBackground()).getCreatedFromResId();
	}

}
