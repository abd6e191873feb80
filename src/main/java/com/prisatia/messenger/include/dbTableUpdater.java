/*
 * Keeps the app's SQLite schema in line with column lists written in code, and runs one-off fixes
 * on stored message images. startTableChecking describes six tables as column name/type pairs and
 * hands each list to checkTable. checkTable creates a missing table, or rebuilds a table whose
 * columns differ and copies over the columns both versions share. startTableChecking then calls
 * checkIndex, which creates the listed indexes and drops every other index in that database. The
 * userInfo table lives in sugmeDB, opened through the Context; the other tables use the database
 * from SpellCheck.openDatabase. saveImagesOnDevice writes Base64 images to JPEG files in batches
 * of ten and records when it is finished in userInfo.dbFixVersion, which getUserInfo reads into a
 * field.
 */
package com.prisatia.messenger.include;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class dbTableUpdater {
	private final Context mContext;
	/**
	 * Last dbFixVersion read by getUserInfo. It stays 0 until that runs, or while userInfo has no
	 * row. saveImagesOnDevice skips all its work once this reaches 2.
	 */
	private int _dbFixVersion = 0;
	public dbTableUpdater(Context context) {
		mContext = context;
	}

	/**
	 * The first pair of each list must be num, because checkTable skips entry 0 when it writes
	 * CREATE TABLE and always declares num as the autoincrement key. Any added, removed or retyped
	 * column forces a rebuild of that table. A type whose case alone differs does not.
	 */
	public void startTableChecking() {
		String mTableName = "userInfo";
		List<NameValuePair> mTable1 = new ArrayList<NameValuePair>();
		mTable1.add(new BasicNameValuePair("num", "integer"));
		mTable1.add(new BasicNameValuePair("name", "text"));
		mTable1.add(new BasicNameValuePair("userNum", "text"));
		mTable1.add(new BasicNameValuePair("password", "text"));
		mTable1.add(new BasicNameValuePair("dbFixVersion", "text"));
		mTable1.add(new BasicNameValuePair("profileImage", "text"));
		checkTable(mTableName, mTable1);

		mTableName = "mContacts";
		mTable1 = new ArrayList<NameValuePair>();
		mTable1.add(new BasicNameValuePair("num", "integer"));
		mTable1.add(new BasicNameValuePair("name", "text"));
		mTable1.add(new BasicNameValuePair("userNum", "text"));
		mTable1.add(new BasicNameValuePair("profileImage", "text"));
		checkTable(mTableName, mTable1);

		mTableName = "messages";
		mTable1 = new ArrayList<NameValuePair>();
		mTable1.add(new BasicNameValuePair("num", "integer"));
		mTable1.add(new BasicNameValuePair("fromUserNum", "text"));
		mTable1.add(new BasicNameValuePair("toUserNum", "text"));
		mTable1.add(new BasicNameValuePair("groupNum", "integer"));
		mTable1.add(new BasicNameValuePair("msgText", "text"));
		mTable1.add(new BasicNameValuePair("insertDate", "text"));
		mTable1.add(new BasicNameValuePair("status", "text"));
		mTable1.add(new BasicNameValuePair("serverMsgNum", "text"));
		mTable1.add(new BasicNameValuePair("readFlag", "integer"));
		mTable1.add(new BasicNameValuePair("image64", "text"));
		mTable1.add(new BasicNameValuePair("fromuserName", "text"));
		mTable1.add(new BasicNameValuePair("image64Small", "text"));
		mTable1.add(new BasicNameValuePair("imageLocalUrl", "text"));
		mTable1.add(new BasicNameValuePair("videoLocalUrl", "text"));
		mTable1.add(new BasicNameValuePair("videoSrcUrl", "text"));
		mTable1.add(new BasicNameValuePair("videoFileSize", "text"));
		mTable1.add(new BasicNameValuePair("videoDuration", "text"));
		mTable1.add(new BasicNameValuePair("msgType", "text"));
		mTable1.add(new BasicNameValuePair("videoCopyDetails", "text"));
		mTable1.add(new BasicNameValuePair("flagCancelUpload", "text"));
		checkTable(mTableName, mTable1);

		mTableName = "groups";
		mTable1 = new ArrayList<NameValuePair>();
		mTable1.add(new BasicNameValuePair("num", "integer"));
		mTable1.add(new BasicNameValuePair("name", "text"));
		mTable1.add(new BasicNameValuePair("userNum", "text"));
		mTable1.add(new BasicNameValuePair("serverGroupNum", "integer"));
		// Date keeps this spelling; checkTable maps the type SQLite reports back to it when the
		// two match ignoring case.
		mTable1.add(new BasicNameValuePair("insertDate", "Date"));
		checkTable(mTableName, mTable1);

		mTableName = "groups_users";
		mTable1 = new ArrayList<NameValuePair>();
		mTable1.add(new BasicNameValuePair("num", "integer"));
		mTable1.add(new BasicNameValuePair("userNum", "text"));
		mTable1.add(new BasicNameValuePair("groupNum", "integer"));
		mTable1.add(new BasicNameValuePair("lastMsgId", "text"));
		mTable1.add(new BasicNameValuePair("userName", "text"));
		checkTable(mTableName, mTable1);

		mTableName = "emoji_history";
		mTable1 = new ArrayList<NameValuePair>();
		mTable1.add(new BasicNameValuePair("num", "integer"));
		mTable1.add(new BasicNameValuePair("emojiNum", "text"));
		checkTable(mTableName, mTable1);

		// Both databases are opened and closed around getUserInfo, which opens sugmeDB again by
		// itself. The call refreshes _dbFixVersion from the userInfo table just checked.
		SQLiteDatabase appDb = SpellCheck.openDatabase();
		SQLiteDatabase db = mContext.openOrCreateDatabase("sugmeDB",
				Context.MODE_PRIVATE, null);

		getUserInfo();
		appDb.close();
		db.close();

		// Each pair holds an index name and the statement that creates it. The name must match the
		// one inside the statement, because checkIndex keeps only indexes whose names appear in
		// this list.
		List<NameValuePair> indexList = new ArrayList<NameValuePair>();
		indexList
				.add(new BasicNameValuePair(
						"groupNum",
						"create index if not exists 'groupNum' on messages (groupNum ASC)"));
		indexList
				.add(new BasicNameValuePair(
						"fromUserNum_groupNum",
						"create index if not exists 'fromUserNum_groupNum' on messages (fromUserNum ASC, groupNum ASC)"));
		indexList
				.add(new BasicNameValuePair(
						"toUserNum_groupNum",
						"create index if not exists 'toUserNum_groupNum' on messages (toUserNum ASC, groupNum ASC)"));
		indexList
				.add(new BasicNameValuePair(
						"userNum_groupNum",
						"create index if not exists 'userNum_groupNum' on groups_users (userNum ASC, groupNum ASC)"));
		indexList
				.add(new BasicNameValuePair(
						"userNum",
						"create index if not exists 'userNum' on mContacts (userNum ASC)"));

		checkIndex(indexList);
	}

	/**
	 * Works on the SpellCheck database only. IF NOT EXISTS lets the create statements run on every
	 * start. The names are gathered as a quoted list, e.g. 'groupNum','userNum', for the NOT IN
	 * filter below.
	 */
	public void checkIndex(List<NameValuePair> indexList) {
		String indexNames = "";
		SQLiteDatabase db = SpellCheck.openDatabase();
		for (int j = 0; j < indexList.size(); j++) {
			String mySql = indexList.get(j).getValue();
			db.execSQL(mySql);

			if (indexNames.equals("")) {
				indexNames = "'" + indexList.get(j).getName() + "'";
			} else {
				indexNames = indexNames + ",'" + indexList.get(j).getName()
						+ "'";
			}
		}
		// drop every index that is not in the list
		String mySql = "SELECT * FROM sqlite_master WHERE type = 'index' and name not in ("
				+ indexNames + ")";
		// Every index in sqlite_master outside that list is dropped, including indexes created
		// elsewhere on tables of this database.
		Cursor c = db.rawQuery(mySql, null);
		if (c != null && c.moveToFirst()) {
			do {
				mySql = "DROP INDEX " + c.getString(c.getColumnIndex("name"))
						+ ";";
				Log.i("sql", mySql);
				db.execSQL(mySql);
			} while (c.moveToNext());
		}
		c.close();
		db.close();
	}

	public void checkTable(String mTableName, List<NameValuePair> mTable1) {
		String mySql = "";
		List<NameValuePair> mTable2 = new ArrayList<NameValuePair>();
		List<NameValuePair> tempList = new ArrayList<NameValuePair>();
		List<NameValuePair> mTable1dif = new ArrayList<NameValuePair>();

		SQLiteDatabase db;
		if (mTableName.equals("userInfo")) {
			db = mContext.openOrCreateDatabase("sugmeDB",
					Context.MODE_PRIVATE, null);
		} else {
			db = SpellCheck.openDatabase();
		}

		mySql = "pragma table_info(" + mTableName + ");";
		Cursor c = db.rawQuery(mySql, null);
		int existingData = 0;

		if (c != null) {
			if (c.moveToFirst()) {
				do {
					String type = c.getString(c.getColumnIndex("type"));
					// SQLite reports known types in capitals (INTEGER, TEXT), whatever their declared case.
					for (NameValuePair column : mTable1) {
						// BasicNameValuePair equality compares name and value exactly. When the
						// case alone differs, the declared spelling replaces the reported type;
						// otherwise a pair such as integer and INTEGER would look like a changed
						// column.
						if (column.getName().equals(c.getString(c.getColumnIndex("name"))) && column.getValue().equalsIgnoreCase(type)) {
							type = column.getValue();
						}
					}
					mTable2.add(new BasicNameValuePair(c.getString(c
							.getColumnIndex("name")), type));
				} while (c.moveToNext());

				// check if there is a different column in new table.
				tempList = new ArrayList<NameValuePair>(mTable1);
				// These are the wanted pairs the live table lacks: new columns, or columns whose
				// type changed. They are kept in mTable1dif so the copy leaves them out. A retyped
				// column therefore starts empty after the rebuild.
				tempList.removeAll(mTable2);
				mTable1dif = new ArrayList<NameValuePair>(tempList);
				if (tempList.size() > 0) {
					Log.i("sql", tempList.toString());
					existingData = 1;
				}

				tempList = new ArrayList<NameValuePair>(mTable2);
				// These are the live pairs that are no longer wanted: dropped or retyped columns.
				// They also trigger a rebuild.
				tempList.removeAll(mTable1);
				if (tempList.size() > 0) {
					Log.i("sql", tempList.toString());
					existingData = 1;
				}

			} else { // new table so we need to create it.
				// Entry 0 is skipped because num is always written as the key. For example,
				// emoji_history becomes (num integer PRIMARY KEY ASC AUTOINCREMENT,emojiNum text).
				mySql = "CREATE TABLE if not exists  " + mTableName
						+ " (num integer PRIMARY KEY ASC AUTOINCREMENT";
				for (int i = 1; i < mTable1.size(); i++) {
					mySql = mySql + "," + mTable1.get(i).getName() + " "
							+ mTable1.get(i).getValue();
				}
				mySql = mySql + ")";
				Log.i("sql", mySql);
				db.execSQL(mySql);
			}
		}
		c.close();
		// ALTER TABLE cannot change column types, so the table is rebuilt by copying. A fresh
		// <name>_new table is made, filled, and then renamed over the old table. Any leftover _new
		// table is dropped first so the CREATE starts empty.
		if (existingData == 1) {
			// drop the table if it exists
			mySql = "drop table if exists " + mTableName + "_new";
			Log.i("sql", mySql);
			db.execSQL(mySql);
			// create a new temp table
			mySql = "CREATE TABLE if not exists  " + mTableName
					+ "_new   (num integer PRIMARY KEY ASC AUTOINCREMENT";
			for (int i = 1; i < mTable1.size(); i++) {
				mySql = mySql + "," + mTable1.get(i).getName() + " "
						+ mTable1.get(i).getValue();
			}
			mySql = mySql + ")";
			Log.i("sql", mySql);
			db.execSQL(mySql);
			// insert into the table all the data that exists on the new table.
			// found which columns are in both.
			tempList = new ArrayList<NameValuePair>(mTable1);
			tempList.removeAll(mTable1dif);
			mySql = "insert into  " + mTableName + "_new(";
			for (int i = 0; i < tempList.size(); i++) {
				if (i > 0) {
					mySql = mySql + ",";
				}
				mySql = mySql + tempList.get(i).getName();
			}
			mySql = mySql + ")";

			mySql = mySql + " select ";
			for (int i = 0; i < tempList.size(); i++) {
				if (i > 0) {
					mySql = mySql + ",";
				}
				mySql = mySql + tempList.get(i).getName();
			}
			mySql = mySql + " from " + mTableName;
			Log.i("sql", mySql);
			db.execSQL(mySql);
			// drop old table
			mySql = "drop table " + mTableName;
			Log.i("sql", mySql);
			db.execSQL(mySql);
			// alter new one to be the old table name
			mySql = "alter table " + mTableName + "_new rename to "
					+ mTableName;
			Log.i("sql", mySql);
			db.execSQL(mySql);
		}
		db.close();
	}

	/**
	 * Fills image64Small for messages that have an image but no thumbnail. Each thumbnail is made
	 * by PictureResize.resizeImageByWidth at width 150, and the value is spliced into the SQL
	 * between single quotes.
	 */
	public void fixImages() {
		SQLiteDatabase db = SpellCheck.openDatabase();

		String mySql = "select num, image64 from  messages where ifnull(image64,'') <> '' and (image64Small is null or image64Small = '')";

		Cursor c = db.rawQuery(mySql, null);
		String msgNum, image64;

		if (c != null) {
			if (c.moveToFirst()) {
				do {
					msgNum = c.getString(c.getColumnIndex("num"));
					image64 = c.getString(c.getColumnIndex("image64"));

					mySql = "Update messages set image64Small = '"
							+ PictureResize.resizeImageByWidth(image64, 150,
									false) + "' where num = '" + msgNum + "'";
					Log.i("xml", mySql);
					db.execSQL(mySql);
				} while (c.moveToNext());
			}
		}
		c.close();
		db.close();
	}

	/**
	 * Handles at most ten messages per call. Rows are picked while imageLocalUrl is null, and each
	 * row handled gets a non-null value, so repeated calls work through all of them. The method
	 * returns 1 when the fix is already done, or when no rows were left and dbFixVersion has just
	 * been set. It returns 0 after a batch, or when the cursor is null.
	 */
	public int saveImagesOnDevice() {
		// check to see if we already fixed this; if so exit this function.
		getUserInfo();
		if (_dbFixVersion >= 2) {
			return 1;
		}

		// This is the fallback date for file names. If an insertDate fails to parse, d keeps the
		// current time, or the parsed date of the previous row in the batch.
		Date d = new Date();
		String root = Environment.getExternalStorageDirectory().toString()
				+ "/Chatter/media/chatter Images/";
		File mydir = new File(root);
		mydir.mkdirs();

		StringBuilder upSQL = new StringBuilder();
		String insertDate = "";
		String msgNum = "";
		String image64 = "";
		String fileName = "";
		String newDate;
		SimpleDateFormat dateValue = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int i = 0;
		int counter = 0;
		int result = 0;
		SQLiteDatabase db = SpellCheck.openDatabase();

		String mySql = "select num, image64, insertDate from  messages where ifnull(image64,'') <> '' and (imageLocalUrl is null) limit 10 ";
		Cursor c = db.rawQuery(mySql, null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					msgNum = c.getString(c.getColumnIndex("num"));
					image64 = c.getString(c.getColumnIndex("image64"));
					insertDate = c.getString(c.getColumnIndex("insertDate"));

					try {
						d = format1.parse(insertDate);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// newDate has the form yyyyMMdd, so all files share the one folder and are
					// grouped by date only through their names.
					newDate = dateValue.format(d);
					File file = new File(mydir, newDate);

					// find the first free file name for this date
					for (i = 0; i < 1000; i++) {
						// Adding 10000 to i and dropping the first digit pads i to four digits:
						// i=0 gives 0000 and i=42 gives 0042. If all 1000 names are taken, the
						// loop ends holding the last one, 0999.
						fileName = "IMG-" + newDate + "-MA"
								+ String.valueOf(i + 10000).substring(1)
								+ ".jpg";
						file = new File(mydir, fileName);
						if (!file.exists()) {
							break;
						}
					}

					FileOutputStream fos;
					try {
						// Base64.decode throws IllegalArgumentException on malformed input. The
						// catch below turns that into an empty path, the same as an undecodable
						// bitmap.
						byte[] imageAsBytes = Base64.decode(image64,
								Base64.DEFAULT);
						Bitmap bmp = BitmapFactory.decodeByteArray(imageAsBytes,
								0, imageAsBytes.length);
						if (bmp == null) {
							// Not a picture: no file is written.
							fileName = "";
						} else {
							fos = new FileOutputStream(file);
							bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
								SpellCheck.SendError(e);
							}
							// Frees the bitmap's pixel memory at once, before the next row in the
							// batch is decoded.
							bmp.recycle();
						}
					} catch (FileNotFoundException | IllegalArgumentException e) {
						Log.i("xml", "Error");
						e.printStackTrace();
						SpellCheck.SendError(e);
						fileName = "";
					}

					// Without a saved file the row gets an empty path, which marks it done.
					upSQL.append("Update messages set imageLocalUrl = '" + (fileName.equals("") ? "" : root
							+ fileName) + "' where num = '" + msgNum + "';");

					Log.i("xml", counter + "");

					Log.i("xml", upSQL.toString());
					// Each row is written as soon as it is handled. The builder is then replaced
					// so the next statement does not repeat this one.
					db.execSQL(upSQL.toString());
					upSQL = new StringBuilder();
					counter++;

				} while (c.moveToNext());
			} else {
				// do not get any data; that means no more images need to
				// update.
				// Update the database that images update was done!.
				// this is to avoid making sql call on every app load.
				// userInfo is kept in sugmeDB, not in the messages' database.
				mySql = "update userInfo set dbFixVersion = 2";
				SQLiteDatabase userDb = mContext.openOrCreateDatabase("sugmeDB",
						Context.MODE_PRIVATE, null);
				// The UPDATE has no WHERE clause, so every userInfo row gets version 2.
				userDb.execSQL(mySql);
				userDb.close();
				result = 1;
			}

		}
		c.close();
		db.close();
		return result;
	}

	/**
	 * Reads dbFixVersion from the first userInfo row, with null treated as 0. If the table has no
	 * rows, the field keeps its previous value. The column is declared text, and getInt converts
	 * the stored value.
	 */
	public void getUserInfo() {
		SQLiteDatabase db = mContext.openOrCreateDatabase("sugmeDB",
				Context.MODE_PRIVATE, null);
		String mySql = "SELECT ifnull(dbFixVersion,0) as dbFixVersion FROM userInfo";

		Cursor c = db.rawQuery(mySql, null);
		if (c != null) {
			if (c.moveToFirst()) {
				_dbFixVersion = c.getInt(c.getColumnIndex("dbFixVersion"));
			}
		}
		c.close();
		db.close();
	}
}
