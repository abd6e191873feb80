/*
 * Starts the app from its launcher intent and checks two results. The five tables of the message
 * database exist afterwards. The first screen started next is Newuser, the registration page.
 */
package com.prisatia.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prisatia.messenger.include.SpellCheck;
import com.prisatia.messenger.register.Newuser;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

	@Test
	public void startCreatesTablesAndSendsNewUserToRegistration() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();

		SQLiteDatabase db = SpellCheck.openDatabase();
		// The name filter lists five tables, so a count of 5 means every one of them was created.
		Cursor c = db.rawQuery("select name from sqlite_master where type = 'table' and name in ('messages','mContacts','groups','groups_users','emoji_history')", null);
		assertEquals(5, c.getCount());
		c.close();
		db.close();
		// Nothing has registered in this test, so MainActivity hands straight over to Newuser.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Newuser.class.getName(), next.getComponent().getClassName());
	}
}
