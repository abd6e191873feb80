package com.prisatia.messenger.include;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Helpers used across the app: the message database on external storage, error recording, round
 * profile pictures, the encoding of message text, JSON array joining and the emoji page's HTML
 * head.
 */
public class SpellCheck {

	/**
	 * Opens the message database (messages, mContacts, groups, groups_users, emoji_history) in the
	 * folder MainActivity.onCreate makes, creating folder and file when missing. userInfo is not
	 * here: it stays in the private "sugmeDB".
	 */
	public static SQLiteDatabase openDatabase() {
		String dirName = Environment.getExternalStorageDirectory().toString() + "/Kestrel/Databases/";
		new File(dirName).mkdirs();
		return SQLiteDatabase.openOrCreateDatabase(dirName + "kestrelDB", null);
	}

	/** Records the error in the log with its stack trace. */
	public static void SendError(Exception e) {
		Log.e("SendError", e.toString(), e);
	}

	/**
	 * The centre square of the picture cut to a circle, the corners transparent. A round picture
	 * comes back the same, so calling it on its own result changes nothing.
	 */
	public static Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
		if (scaleBitmapImage == null) {
			return null;
		}
		int width = scaleBitmapImage.getWidth();
		int height = scaleBitmapImage.getHeight();
		int size = Math.min(width, height);

		Bitmap targetBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(targetBitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// Only the pixels inside the circle drawn above take the picture.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect src = new Rect((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);
		canvas.drawBitmap(scaleBitmapImage, src, new Rect(0, 0, size, size), paint);
		return targetBitmap;
	}

	/**
	 * Encodes message text for storage and transport: trimmed (no-break spaces too, as Html.toHtml
	 * writes them for repeated spaces) and made safe as HTML text. Blank text gives "". E.g.
	 * " a<b & \"c\" " gives "a&lt;b &amp; &quot;c&quot;".
	 */
	public static String spell(String text) {
		text = text.replaceAll("^[\\s\\u00A0]+|[\\s\\u00A0]+$", "");
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * Gives back the text spell encoded. Text without these entities (numbers, plain names) comes
	 * back as it is. &amp; is decoded last, so "&amp;lt;" gives "&lt;" as typed.
	 */
	public static String unSpell(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&amp;", "&");
	}

	/** A new array with the items of first, then those of second. */
	public static JSONArray concatArray(JSONArray first, JSONArray second) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = 0; i < first.length(); i++) {
			result.put(first.get(i));
		}
		for (int i = 0; i < second.length(); i++) {
			result.put(second.get(i));
		}
		return result;
	}

	/** The head of the emoji page's HTML, up to the open body; margin is the body's margin in px. */
	public static String webviewHeader(int margin) {
		return "<html><head><meta name='viewport' content='width=device-width, initial-scale=1'>"
				+ "<style>body{margin:" + margin + "px;} img{padding:5px;}</style></head><body>";
	}
}
