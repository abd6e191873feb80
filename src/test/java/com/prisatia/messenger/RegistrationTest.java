package com.prisatia.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prisatia.messenger.include.SpellCheck;
import com.prisatia.messenger.include.dbTableUpdater;
import com.prisatia.messenger.include.xmlHttp;
import com.prisatia.messenger.pages.ProfilePage;
import com.prisatia.messenger.register.CodeVerify;
import com.prisatia.messenger.register.Newuser;
import com.prisatia.messenger.register.SelectCountry;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class RegistrationTest extends AppTestBase {

	Newuser launchToNewuser() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		return next(main, Newuser.class);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Taps Next; returns the activity Newuser started, or null. */
	static Intent tapNext(Newuser user) throws Exception {
		user.checkUser(null);
		awaitProgress();
		return shadowOf(user).getNextStartedActivity();
	}

	/** Waits until the screen's "Loading" dialog closes. */
	static void awaitProgress() throws Exception {
		Dialog loading = ShadowDialog.getLatestDialog();
		idleUntil("loading done", () -> !loading.isShowing());
	}

	/** {row count, first row's first two columns} of a query on the message database or the named one. */
	static String[] row(String sql, String db) {
		SQLiteDatabase d = db == null ? SpellCheck.openDatabase()
				: org.robolectric.RuntimeEnvironment.getApplication().openOrCreateDatabase(db, 0, null);
		Cursor c = d.rawQuery(sql, null);
		String[] r = new String[] {String.valueOf(c.getCount()), null, null};
		if (c.moveToFirst()) {
			for (int i = 0; i < c.getColumnCount() && i < 2; i++) r[i + 1] = c.getString(i);
		}
		c.close();
		d.close();
		return r;
	}

	@Test
	public void countryFromServerCodeRelabelsAndSelectCountryReturnsTappedName() throws Exception {
		server.setCountry("gb");
		Newuser user;
		try {
			user = launchToNewuser();
		} finally {
			server.setCountry("IL");
		}
		assertEquals("44", text(user, R.id.txtCode));
		assertEquals("United Kingdom", text(user, R.id.btnCountry));
		type(user, R.id.txtCode, "49");
		assertEquals("Germany", text(user, R.id.btnCountry));
		type(user, R.id.txtCode, "999");
		assertEquals("Error", text(user, R.id.btnCountry));
		type(user, R.id.txtCode, "");
		assertEquals("Please choose country", text(user, R.id.btnCountry));

		((Button) user.findViewById(R.id.btnCountry)).performClick();
		IntentForResult asked = shadowOf(user).getNextStartedActivityForResult();
		SelectCountry select = Robolectric.buildActivity(SelectCountry.class, asked.intent).setup().get();
		type(select, R.id.inputSearch, "UNITED");
		ListView list = (ListView) select.findViewById(R.id.mainListView);
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		shadowOf(user).receiveResult(asked.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("1", text(user, R.id.txtCode));
		assertEquals("United States", text(user, R.id.btnCountry));
	}

	@Test
	public void selectCountryListsOnlyTheCountries() throws Exception {
		Newuser user = launchToNewuser();
		((Button) user.findViewById(R.id.btnCountry)).performClick();
		SelectCountry select = Robolectric.buildActivity(SelectCountry.class, shadowOf(user).getNextStartedActivityForResult().intent).setup().get();
		ListView list = (ListView) select.findViewById(R.id.mainListView);
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("Israel", ((String[]) list.getAdapter().getItem(0))[0]);
	}

	@Test
	public void launcherToNewuserToCodeVerifyRegistersAndSyncs() throws Exception {
		// The number was registered before (an earlier install); a friend in the phone's contacts
		// made a group with it.
		String me = "972547310001";
		otherPhone(me, "Old install");
		String[] friend = otherPhone("972547310002", "Dana");
		post("/messanger/api.v3/groups/group-create.asp", "userNum", friend[0], "password", friend[1],
				"groupNum", "", "groupName", "Family", "users", me + ",");
		PhoneContacts.entries.add(new String[] {"Dana Friend", "054-731-0002"});
		PhoneContacts.entries.add(new String[] {"Not on the app", "054-731-9999"});

		Newuser user = launchToNewuser();
		assertEquals("Israel", text(user, R.id.btnCountry));
		type(user, R.id.txtPhone, "054-731-0001");
		CodeVerify verify = Robolectric.buildActivity(CodeVerify.class, tapNext(user)).setup().get();
		assertEquals(me, text(verify, R.id.txtPhone));

		type(verify, R.id.txtCode, smsCode(me).equals("0000") ? "0001" : "0000");
		verify.finishVerify(null);
		awaitProgress();
		assertEquals("Error: Wrong code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(verify).getNextStartedActivity());
		assertEquals("0", row("select * from userInfo", "sugmeDB")[0]);

		type(verify, R.id.txtCode, smsCode(me));
		verify.finishVerify(null);
		idleUntil("registered", () -> shadowOf(verify).peekNextStartedActivity() != null);
		String[] stored = row("select userNum, password from userInfo", "sugmeDB");
		assertEquals("1", stored[0]);
		assertEquals(me, stored[1]);
		assertEquals("OK", post("/messanger/api.v3/users/user-update.asp", "userNum", me, "password", stored[2]));
		assertEquals("Family", row("select name from groups", null)[1]);
		assertEquals("2", row("select * from groups_users", null)[0]);
		String[] contact = row("select userNum, name from mContacts", null);
		assertEquals("1", contact[0]);
		assertEquals(friend[0], contact[1]);
		assertEquals("Dana Friend", contact[2]);
		// No name yet: MainActivity sends the user on to the profile.
		next(next(verify, MainActivity.class), ProfilePage.class);
	}

	@Test
	public void numberMustFitTheCountry() throws Exception {
		Newuser user = launchToNewuser();
		type(user, R.id.txtPhone, "05473100");
		assertNull(tapNext(user));
		type(user, R.id.txtPhone, "+972 54-731-0003");
		type(user, R.id.txtCode, "999");
		assertNull(tapNext(user));
		assertNull(smsCode("972547310003"));
		type(user, R.id.txtCode, "972");
		assertEquals("972547310003", tapNext(user).getStringExtra("userNum"));
		assertTrue(smsCode("972547310003") != null);
	}

	@Test
	public void registeringAgainAfterLoginErrorReplacesStoredCredentialsAndMessagesArriveAgain() throws Exception {
		String me = "972547310004";
		String[] bob = otherPhone("972547310005", "Bob");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, registerThisPhone(me, "Old")).setup().get();
		String old = password();
		// The number is verified again elsewhere: the server now answers the stored password with
		// Error:login; the app's check ends and opens Newuser.
		post("/chat/api.v3/users/user-verify-smsStart.asp", "userPhoneNumber", me, "device", "android");
		post("/chat/api.v3/users/user-verify-smsFinish.asp", "userPhone", me, "serial", smsCode(me));
		assertEquals("Error:login", post("/messanger/api.v3/users/user-update.asp", "userNum", me, "password", old));
		check(app);

		Newuser user = next(main, Newuser.class);
		type(user, R.id.txtPhone, "0547310004");
		CodeVerify verify = Robolectric.buildActivity(CodeVerify.class, tapNext(user)).setup().get();
		type(verify, R.id.txtCode, smsCode(me));
		verify.finishVerify(null);
		idleUntil("registered again", () -> shadowOf(verify).peekNextStartedActivity() != null);
		assertEquals("1", row("select * from userInfo", "sugmeDB")[0]);
		assertEquals("OK", post("/messanger/api.v3/users/user-update.asp", "userNum", me, "password", password()));
		// The next check asks with the new password and stores Bob's message.
		say(bob, me, "1", "2024-03-04 05:06:07", "back", "0");
		check(app);
		assertEquals(1, count("select * from messages where msgText = 'back'"));
	}

	@Test
	public void codeVerifyTakesRepliesWithoutAPasswordAsAnError() throws Exception {
		new dbTableUpdater(app).startTableChecking();
		// The server's replies to the code: an empty one, then a number with an empty password.
		serverReplying(ok(""), ok("972547330001\u0001"));
		CodeVerify verify = Robolectric.buildActivity(CodeVerify.class,
				new Intent(app, CodeVerify.class).putExtra("userNum", "972547330001")).setup().get();
		for (int i = 0; i < 2; i++) {
			type(verify, R.id.txtCode, "1234");
			verify.finishVerify(null);
			awaitProgress();
			assertEquals("Error: @@", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		assertNull(shadowOf(verify).getNextStartedActivity());
		assertEquals("0", row("select * from userInfo", "sugmeDB")[0]);
	}

	@Test
	public void aReplyCutOffMidwayIsFetchedAgainWhole() throws Exception {
		serverReplying("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhalf \r\n", ok("whole"));
		assertEquals("whole", new xmlHttp().getWeb("https://www.chat-backend.example/chat/api.v3/users/user-verify-smsStart.asp",
				new ArrayList<>()));
	}
}
