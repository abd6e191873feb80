package com.prisatia.messenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.prisatia.messenger.chat.ChatPage;
import com.prisatia.messenger.include.SpellCheck;
import com.prisatia.messenger.services.msgUpDown;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Helper of the chat media tests (not a test): this phone's user and another phone (Dana) in its
 * contacts, messages from Dana, one pass of the message check, the chat opened from the list.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ChatTestBase extends AppTestBase {

	String me;
	String[] dana;

	/** Dana registers and is in this phone's contacts; this phone registers: the intent CodeVerify sent. */
	Intent meAndDana(String myNumber, String danaNumber) throws Exception {
		me = myNumber;
		dana = otherPhone(danaNumber, "Dana");
		PhoneContacts.entries.add(new String[] {"Dana", "+" + danaNumber});
		return registerThisPhone(myNumber, "Me");
	}

	/** Dana sends a text, or with image64 a picture, to this phone. */
	void danaSends(String text, String image64) throws Exception {
		say(dana, me, "1", now(), text, "0" + (image64 == null ? "" : "\u0001" + image64 + "\u0002"));
	}

	/** The newMessage alerts Dana's phone gets. */
	ArrayList<JSONObject> danaReceives() throws Exception {
		JSONArray alerts = alerts(dana);
		ArrayList<JSONObject> messages = new ArrayList<>();
		for (int i = 0; i < alerts.length(); i++) {
			if (alerts.getJSONObject(i).getString("alertType").equals("newMessage")) {
				messages.add(alerts.getJSONObject(i));
			}
		}
		return messages;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** MainActivity as CodeVerify started it; a tap on the top chat row opens that chat. */
	ChatPage openChat(Intent main) throws Exception {
		ActivityController<MainActivity> list = Robolectric.buildActivity(MainActivity.class, main).setup();
		ChatPage chat = openTopChat(list);
		list.stop();
		idleUntil("chat connected", () -> msgUpDown._mContext == chat);
		return chat;
	}

	/** The chat's row at position as its list shows it. */
	static View row(ChatPage chat, int position) {
		ListView list = (ListView) chat.findViewById(R.id.listView1);
		return list.getAdapter().getView(position, null, list);
	}

	/** A picture of w x h as a JPEG file on the phone's storage: its file: Uri. */
	static Uri jpegFile(String name, int w, int h) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(jpeg(w, h));
		}
		return Uri.fromFile(f);
	}

	static byte[] jpeg(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 40, 40));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	static String base64(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/** The first column of each row the query gives from the app's message database. */
	static ArrayList<String> query(String sql, String... args) {
		SQLiteDatabase db = SpellCheck.openDatabase();
		Cursor c = db.rawQuery(sql, args);
		ArrayList<String> values = new ArrayList<>();
		while (c.moveToNext()) {
			values.add(c.getString(0));
		}
		c.close();
		db.close();
		return values;
	}

	/** The user opens the attach options (unless open), taps the one described so and picks uri in the app that opens. */
	static void pick(ChatPage chat, String option, Uri uri) {
		if (chat.findViewById(R.id.moreOptions).getVisibility() != View.VISIBLE) {
			chat.findViewById(R.id.btnAttach).performClick();
		}
		find(chat.getWindow().getDecorView(), option).performClick();
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** The picture an image view shows. */
	static Bitmap shown(View imageView) {
		return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
	}

	/** The visible view showing text (or described so) on the screen: what the user taps. */
	static View find(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		if (found.isEmpty()) {
			throw new AssertionError("no view shows " + text);
		}
		return found.get(0);
	}
}
