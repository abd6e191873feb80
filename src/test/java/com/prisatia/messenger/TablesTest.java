/*
 * Tests the admin's SettingPage and the table checks on the app's two SQLite databases. The first
 * test opens the page as admin, then checks the plan it shows, a sound that plays through to its
 * end, three table drops and a recheck that recreates them all. The second seeds an older messages
 * table with an extra column and index. It then asserts that starting the app rebuilds the table
 * to the full column list, keeps its row, replaces the indexes, and that a second check changes no
 * schema. The third checks saveImagesOnDevice: a decodable image gets a file, other data an empty
 * path. names and tap are shared helpers.
 */
package com.prisatia.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.prisatia.messenger.include.SpellCheck;
import com.prisatia.messenger.include.dbTableUpdater;
import com.prisatia.messenger.pages.SettingPage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The admin's SettingPage and the table checks. */
public class TablesTest extends AppTestBase {

	/**
	 * Lists the app tables by name so that sqlite_sequence, which AUTOINCREMENT creates as a
	 * table, never shows up in the comparisons.
	 */
	static final String APP_TABLES = "type = 'table' and name in ('messages','mContacts','groups','groups_users','emoji_history')";

	@Test
	public void adminSettingPageExplainsPlaysDropsAndRechecks() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, registerThisPhone("972500000000", "Admin")).setup().get();
		main.findViewById(R.id.lineAdmin).performClick();
		SettingPage settings = next(main, SettingPage.class);
		WebView web = settings.findViewById(R.id.webview);
		// OpenRead is an opcode of SQLite's EXPLAIN output, so this checks the page shows a query
		// plan, with rules between sections.
		String plan = shadowOf(web).getLastLoadData().data;
		assertTrue(plan, plan.contains("OpenRead") && plan.contains("<hr>"));

		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Records every player's shadow as it is created; the last one is the sound test's.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		tap(settings, "Sound test");
		assertEquals("Done!", shadowOf(web).getLastLoadData().data);
		ShadowMediaPlayer sound = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
		// After 300 ms of looper time the player must be released, which is the END state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(ShadowMediaPlayer.State.END, sound.getState());

		tap(settings, "Drop userInfo");
		tap(settings, "Drop mContacts");
		tap(settings, "Drop messages");
		// userInfo lives in its own sugmeDB database, apart from the tables that
		// SpellCheck.openDatabase opens.
		assertEquals("[]", names(app.openOrCreateDatabase("sugmeDB", 0, null), "name = 'userInfo'"));
		// Only the three tables not dropped are left.
		assertEquals("[emoji_history, groups, groups_users]", names(SpellCheck.openDatabase(), APP_TABLES));

		// A recheck recreates the dropped tables in both databases.
		tap(settings, "Recheck tables");
		assertEquals("[userInfo]", names(app.openOrCreateDatabase("sugmeDB", 0, null), "name = 'userInfo'"));
		assertEquals("[emoji_history, groups, groups_users, mContacts, messages]", names(SpellCheck.openDatabase(), APP_TABLES));
	}

	@Test
	public void startUpgradesAnOlderDatabaseKeepingItsData() throws Exception {
		// What an older version left: messages without the newer columns, with one since dropped, and its own index.
		SQLiteDatabase db = SpellCheck.openDatabase();
		// The older shape has none of the newer columns, plus oldColumn, which the app no longer
		// keeps.
		db.execSQL("create table messages (num integer PRIMARY KEY ASC AUTOINCREMENT, fromUserNum text, msgText text, oldColumn text)");
		db.execSQL("insert into messages (fromUserNum, msgText, oldColumn) values ('972541700002', 'kept', 'gone')");
		db.execSQL("create index oldIndex on messages (oldColumn)");
		db.close();

		// Launching the app runs the table check that upgrades this table.
		Robolectric.buildActivity(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();

		db = SpellCheck.openDatabase();
		Cursor c = db.rawQuery("pragma table_info(messages)", null);
		List<String> columns = new ArrayList<>();
		while (c.moveToNext()) {
			columns.add(c.getString(c.getColumnIndex("name")));
		}
		c.close();
		// The exact column order after the rebuild; oldColumn is gone.
		assertEquals(Arrays.asList("num", "fromUserNum", "toUserNum", "groupNum", "msgText", "insertDate", "status", "serverMsgNum",
				"readFlag", "image64", "fromuserName", "image64Small", "imageLocalUrl", "videoLocalUrl", "videoSrcUrl",
				"videoFileSize", "videoDuration", "msgType", "videoCopyDetails", "flagCancelUpload"), columns);
		c = db.rawQuery("select num, fromUserNum, msgText from messages", null);
		assertTrue(c.moveToFirst());
		// The row keeps its num of 1 and its data through the rebuild.
		assertEquals("1 972541700002 kept", c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
		c.close();
		db.close();
		assertEquals("[emoji_history, groups, groups_users, mContacts, messages]", names(SpellCheck.openDatabase(), APP_TABLES));
		// oldIndex is dropped; SQLite's own sqlite_ auto-indexes are left out of the comparison.
		assertEquals("[fromUserNum_groupNum, groupNum, toUserNum_groupNum, userNum, userNum_groupNum]",
				names(SpellCheck.openDatabase(), "type = 'index' and name not like 'sqlite_%'"));

		// A second check finds every table as it wants it and rebuilds none.
		String schema = names(SpellCheck.openDatabase(), "type = 'table'", "sql");
		new dbTableUpdater(app).startTableChecking();
		assertEquals(schema, names(SpellCheck.openDatabase(), "type = 'table'", "sql"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void storedImagesAreSavedOnTheDeviceAndDataThatIsNoPictureGetsNoFile() throws Exception {
		// Creates the tables before rows are inserted into them.
		new dbTableUpdater(app).startTableChecking();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		SQLiteDatabase db = SpellCheck.openDatabase();
		// One real PNG and bytes that decode to no picture, each stored as Base64 in image64.
		for (byte[] data : new byte[][] {png.toByteArray(), "no picture".getBytes()}) {
			db.execSQL("insert into messages (insertDate, image64) values ('2024-01-02 03:04:05', ?)",
					new Object[] {Base64.encodeToString(data, Base64.DEFAULT)});
		}
		db.close();
		// The first call is asserted to return 0, and a second call on the same rows to return 1.
		assertEquals(0, new dbTableUpdater(app).saveImagesOnDevice());
		Cursor c = SpellCheck.openDatabase().rawQuery("select imageLocalUrl from messages order by num", null);
		c.moveToFirst();
		// The file name carries the row's insertDate as year, month and day digits, and the file
		// must not be empty.
		assertTrue(c.getString(0), c.getString(0).endsWith("/IMG-20240102-MA0000.jpg") && new File(c.getString(0)).length() > 0);
		c.moveToNext();
		// Data that is no picture gets an empty path, not null.
		assertEquals("", c.getString(0));
		c.close();
		assertEquals(1, new dbTableUpdater(app).saveImagesOnDevice());
	}

	static String names(SQLiteDatabase db, String where) {
		return names(db, where, "name");
	}

	/** The column of sqlite_master's rows that match, in name order; closes the database. */
	static String names(SQLiteDatabase db, String where, String column) {
		// Sorting by name keeps the list stable; toString gives "[a, b]", or "[]" when nothing
		// matches.
		Cursor c = db.rawQuery("select " + column + " from sqlite_master where " + where + " order by name", null);
		List<String> found = new ArrayList<>();
		while (c.moveToNext()) {
			found.add(c.getString(0));
		}
		c.close();
		// Closes the database it was given, so each caller passes a freshly opened one.
		db.close();
		return found.toString();
	}

	/** The user's tap on the view that shows the text. */
	static void tap(Activity activity, String text) {
		ArrayList<View> views = new ArrayList<>();
		// findViewsWithText matches text contained in a view, ignoring case.
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		// Exactly one view may match; otherwise the assertion fails with the text as its message.
		assertEquals(text, 1, views.size());
		views.get(0).performClick();
	}
}
