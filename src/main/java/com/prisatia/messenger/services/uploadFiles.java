package com.prisatia.messenger.services;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import videoencoder.VideoEncoder;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.prisatia.messenger.chat.ChatPage;
import com.prisatia.messenger.include.SpellCheck;
import com.prisatia.messenger.include.xmlHttp;

/**
 * Re-encodes the user's outgoing video messages and uploads them to the server, one message at a
 * time on a worker thread of its own. MainActivity and ChatPage start and bind it; ChatPage asks
 * for the work and gets the progress.
 */
public class uploadFiles extends Service {

	static String _userNum = "";
	static String _password = "";

	/** The chat screen that gets the progress; each request hands the newest one. */
	static volatile ChatPage _chatPage;

	/** Message numbers whose work was cancelled; a resume takes the number out again. */
	static final Set<String> cancelNums = Collections.synchronizedSet(new HashSet<String>());

	/** One message at a time, in the order asked. */
	static final ExecutorService worker = Executors.newSingleThreadExecutor();

	private final IBinder mBinder = new LocalBinder();

	/**
	 * Local binder that hands the running service instance to clients in the same process.
	 */
	public class LocalBinder extends Binder {
		public uploadFiles getService() {
			return uploadFiles.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("LocalService", "uploadFiles ONBIND");
		return mBinder;
	}

	/**
	 * Queues the message msgNum, or with "" each of the user's video messages still waiting
	 * (msgType V, no server number yet, not cancelled).
	 */
	public void resizeAndUploadVideo(ChatPage chatPage, String msgNum) {
		_chatPage = chatPage;
		cancelNums.remove(msgNum);
		new videoUploadTask().executeOnExecutor(worker, msgNum);
	}

	/**
	 * Stops the work on msgNum at its next step and marks the message cancelled.
	 */
	public void cancelFileUpload(ChatPage chatPage, String msgNum) {
		cancelNums.add(msgNum);

		SQLiteDatabase db = SpellCheck.openDatabase();
		db.execSQL("update messages set flagCancelUpload = 'Y' where num = ?", new Object[]{msgNum});
		db.close();
	}

	public void getUserInfo() {
		// Takes the first userInfo row, as msgUpDown does.
		SQLiteDatabase db = openOrCreateDatabase("sugmeDB", MODE_PRIVATE, null);
		String mySql = "SELECT * FROM userInfo";
		Cursor c = db.rawQuery(mySql, null);
		if (c != null) {
			if (c.moveToFirst()) {
				_userNum = c.getString(c.getColumnIndex("userNum"));
				_password = c.getString(c.getColumnIndex("password"));
			}
		}

		c.close();
		db.close();
	}

	public class videoUploadTask extends AsyncTask<String, String, Void> {

		// The waiting condition; "num" narrows it to one message when given.
		final String waitingSql = "SELECT * FROM messages where msgType = 'V' and serverMsgNum = '-1' and ifnull(flagCancelUpload,'') = '' and fromUserNum = ? and (? = '' or num = ?)";

		@Override
		protected Void doInBackground(String... params) {
			String msgNum = params[0];
			try {
				getUserInfo();

				List<String> nums = new ArrayList<String>();
				SQLiteDatabase db = SpellCheck.openDatabase();
				Cursor c = db.rawQuery(waitingSql + " order by num", new String[]{_userNum, msgNum, msgNum});
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							nums.add(c.getString(c.getColumnIndex("num")));
						} while (c.moveToNext());
					}
					c.close();
				}
				db.close();

				for (String num : nums) {
					uploadVideo(num);
				}
			} catch (Exception e) {
				e.printStackTrace();
				SpellCheck.SendError(e);
			}
			return null;
		}

		private void uploadVideo(final String num) {
			String srcUrl = "";
			String[] copyDetails = null;
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

			// Read again: the message may have been sent or cancelled since the list was made.
			SQLiteDatabase db = SpellCheck.openDatabase();
			Cursor c = db.rawQuery(waitingSql, new String[]{_userNum, num, num});
			if (c != null) {
				if (c.moveToFirst()) {
					srcUrl = c.getString(c.getColumnIndex("videoSrcUrl"));
					// "640x360,start,end", the trim bounds in seconds
					copyDetails = c.getString(c.getColumnIndex("videoCopyDetails")).split(",");

					nameValuePair.add(new BasicNameValuePair("userNum", _userNum));
					nameValuePair.add(new BasicNameValuePair("password", _password));
					nameValuePair.add(new BasicNameValuePair("num", num));
					nameValuePair.add(new BasicNameValuePair("fromUserNum", c.getString(c.getColumnIndex("fromUserNum"))));
					nameValuePair.add(new BasicNameValuePair("toUserNum", c.getString(c.getColumnIndex("toUserNum"))));
					nameValuePair.add(new BasicNameValuePair("insertDate", c.getString(c.getColumnIndex("insertDate"))));
					nameValuePair.add(new BasicNameValuePair("msgText", c.getString(c.getColumnIndex("msgText"))));
					nameValuePair.add(new BasicNameValuePair("groupNum", c.getString(c.getColumnIndex("groupNum"))));
					nameValuePair.add(new BasicNameValuePair("image64Small", c.getString(c.getColumnIndex("image64Small"))));
					nameValuePair.add(new BasicNameValuePair("videoDuration", c.getString(c.getColumnIndex("videoDuration"))));
				}
				c.close();
			}
			db.close();

			if (copyDetails == null || cancelNums.contains(num)) {
				return;
			}

			String dirName = Environment.getExternalStorageDirectory().toString() + "/Messenger/Media/Messenger_Video/";
			new File(dirName).mkdirs();
			String newDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
			String localUrl = dirName + "VID-" + newDate + "-MS" + num + ".mp4";
			File videoFile = new File(localUrl);

			try {
				// --- re-encode
				final VideoEncoder encoder = new VideoEncoder();
				boolean encoded = encoder.encode(srcUrl, localUrl, copyDetails[0], Integer.parseInt(copyDetails[1]), Integer.parseInt(copyDetails[2]), new VideoEncoder.ProgressListener() {
					public void onProgress(int percent) {
						if (cancelNums.contains(num)) {
							encoder.cancel();
						} else {
							_chatPage.fileResizeProgressBar(percent, num);
						}
					}
				});
				if (!encoded || cancelNums.contains(num)) {
					videoFile.delete();
					return;
				}

				// --- upload: the form body, the encoded video last, written in chunks
				nameValuePair.add(new BasicNameValuePair("videoSize", String.valueOf(videoFile.length())));
				byte[] video = new byte[(int) videoFile.length()];
				DataInputStream in = new DataInputStream(new FileInputStream(videoFile));
				in.readFully(video);
				in.close();
				String body = URLEncodedUtils.format(nameValuePair, "UTF-8") + "&video=" + URLEncoder.encode(Base64.encodeToString(video, Base64.NO_WRAP), "UTF-8");
				byte[] bodyBytes = body.getBytes("UTF-8");

				String url = "https://www.chat-backend.example/messanger/api.v3/messages/video-uploading.asp";
				HttpURLConnection connection = (HttpURLConnection) new URL(xmlHttp.serverUrl(url)).openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setFixedLengthStreamingMode(bodyBytes.length);

				OutputStream os = connection.getOutputStream();
				int sent = 0;
				int last = -1;
				while (sent < bodyBytes.length) {
					if (cancelNums.contains(num)) {
						connection.disconnect();
						videoFile.delete();
						return;
					}
					int n = Math.min(8192, bodyBytes.length - sent);
					os.write(bodyBytes, sent, n);
					sent += n;
					int p = (int) ((long) sent * 100 / bodyBytes.length);
					if (p != last) {
						last = p;
						publishProgress("upload", num, String.valueOf(p));
					}
				}
				os.close();

				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				StringBuilder result = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					result.append(line);
				}
				reader.close();
				connection.disconnect();
				Log.i("xml", result.toString());

				// On an error reply the message stays waiting and is tried again on a later request.
				JSONObject json = new JSONObject(result.toString());
				if (json.getString("status").equals("OK")) {
					String messageId = json.getString("messageId");

					db = SpellCheck.openDatabase();
					db.execSQL("update messages set serverMsgNum = ?, status = ?, videoLocalUrl = ? where num = ?", new Object[]{messageId, "1", localUrl, num});
					db.close();

					publishProgress("sent", num, messageId);
					_chatPage.videoFileResizeFineshed(localUrl, num);
				} else {
					videoFile.delete();
				}
			} catch (Exception e) {
				videoFile.delete();
				e.printStackTrace();
				SpellCheck.SendError(e);
			}
		}

		@Override
		protected void onProgressUpdate(String... text) {
			// The chat screen updates its views here, on the UI thread.
			if (text[0].equals("upload")) {
				_chatPage.imgUploadProgressBar(Integer.parseInt(text[2]), text[1]);
			}
			if (text[0].equals("sent")) {
				_chatPage.msgStatusUpdate(text[1], "1", text[2]);
			}
		}
	}
}
