package com.prisatia.messenger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract;

import org.robolectric.RuntimeEnvironment;

import chatserver.ChatServer;

import com.prisatia.messenger.chat.AddToManish;
import com.prisatia.messenger.chat.ChatPage;
import com.prisatia.messenger.include.SpellCheck;
import com.prisatia.messenger.include.dbTableUpdater;
import com.prisatia.messenger.include.xmlHttp;
import com.prisatia.messenger.register.CodeVerify;
import com.prisatia.messenger.services.downloadTask;
import com.prisatia.messenger.services.msgUpDown;
import com.prisatia.messenger.services.uploadFiles;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.widget.EditText;
import android.widget.ListView;

/**
 * Helper of the tests (not a test): for each test the chat server stand-in on a free loopback port
 * with the app pointed at it, the phone's contact list, real bound services, and a fresh process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static ChatServer server;
	static ExecutorService serial;
	/** The server's output, kept for the SMS codes it prints. */
	static final StringBuffer serverOut = new StringBuffer();
	static boolean capturing;
	Application app;

	@Before
	public void startHost() throws Exception {
		if (!capturing) {
			capturing = true;
			final PrintStream out = System.out;
			System.setOut(new PrintStream(new OutputStream() {
				@Override
				public void write(int b) {
					out.write(b);
					serverOut.append((char) b);
				}
			}, true));
			System.setProperty("robolectric.bindRealServices", "true");
		}
		// The app's queue of background tasks run one at a time (AsyncTask.execute), new with each process.
		serial = Executors.newSingleThreadExecutor();
		ReflectionHelpers.callStaticMethod(AsyncTask.class, "setDefaultExecutor", ClassParameter.from(Executor.class, serial));
		server = ChatServer.start(0);
		System.setProperty("messenger.server", "http://127.0.0.1:" + server.getPort());
		server.setPollWait(300);
		freshProcess();
		app = RuntimeEnvironment.getApplication();
		PhoneContacts.entries.clear();
		// The phone's media: each sound the app loads is a short clip.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
	}

	/** The app's process ends: its background work ends with it, and the server goes too. */
	@After
	@SuppressWarnings("removal")
	public void endProcess() {
		server.stop();
		serial.shutdownNow();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith("com.prisatia.messenger.") && thread.getKey() != Thread.currentThread()) {
					thread.getKey().stop();
					break;
				}
			}
		}
	}

	/** The app's static state as a new process starts it. */
	static void freshProcess() throws Exception {
		MainActivity.mContext = null;
		MainActivity._userNum = null;
		MainActivity._name = null;
		MainActivity._password = null;
		MainActivity.isOpen = 0;
		MainActivity._contactSyncFlag = 0;
		ChatPage.isOpen = 0;
		AddToManish.closeFlag = false;
		msgUpDown._mContext = null;
		msgUpDown.loopFlag = 0;
		msgUpDown.forceGroupSync = 0;
		downloadTask.tCon = null;
		for (Class<?> c : new Class<?>[] {msgUpDown.class, downloadTask.class, uploadFiles.class}) {
			for (String name : new String[] {"_userNum", "_password", "_name", "_lastChange", "lastChange"}) {
				try {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					f.set(null, "");
				} catch (NoSuchFieldException e) {
					// not a field of this class
				}
			}
		}
		for (String name : new String[] {"uploadMsgFlag"}) {
			Field f = msgUpDown.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, 0);
		}
		for (String name : new String[] {"flagAsy", "flagSyncGroup"}) {
			Field f = downloadTask.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, 0);
		}
	}

	/** Runs the main looper until the condition holds (background tasks run on their own threads). */
	static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The SMS code the server printed for that number. */
	static String smsCode(String number) {
		Matcher m = Pattern.compile("SMS to " + number + ": (\\S+)").matcher(serverOut);
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	/** A request as another phone makes it to the server; returns the reply. */
	static String post(String path, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * Points the app at a server that answers each request with the next of these raw HTTP replies,
	 * in place of the chat server: a network or a server that answers as given.
	 */
	@SuppressWarnings("deprecation")
	static void serverReplying(String... replies) throws IOException {
		ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		System.setProperty("messenger.server", "http://127.0.0.1:" + listener.getLocalPort());
		Thread thread = new Thread(() -> {
			try (ServerSocket s = listener) {
				for (String reply : replies) {
					try (Socket c = s.accept()) {
						DataInputStream in = new DataInputStream(c.getInputStream());
						int length = 0;
						for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
							if (line.toLowerCase().startsWith("content-length:")) {
								length = Integer.parseInt(line.substring(15).trim());
							}
						}
						in.readFully(new byte[length]);
						c.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/** A whole HTTP reply with this body. */
	static String ok(String body) {
		return "HTTP/1.1 200 OK\r\nContent-Length: " + body.getBytes(StandardCharsets.UTF_8).length
				+ "\r\nConnection: close\r\n\r\n" + body;
	}

	/** Another phone sends a message (its own num, its date, the text, "0" or a group). */
	static String say(String[] from, String to, String num, String date, String text, String group) throws Exception {
		return post("/messanger/api.v3/messages/message-adding.asp", "userNum", from[0], "password", from[1],
				"allMessages", String.join("\u0001", num, from[0], to, date, text, group));
	}

	/** Another phone creates a group with the given members; returns its number. */
	static String groupOf(String[] owner, String name, String... members) throws Exception {
		String users = "";
		for (String m : members) {
			users += m + ",";
		}
		return new JSONObject(post("/messanger/api.v3/groups/group-create.asp", "userNum", owner[0], "password", owner[1],
				"groupNum", "", "groupName", name, "users", users)).getString("groupNum");
	}

	/** The alerts the server holds for another phone (its check of new messages). */
	static JSONArray alerts(String[] who) throws Exception {
		return new JSONArray(post("/messanger/api.v3/messages/message-checking-v3.2.asp", "userNum", who[0], "password", who[1],
				"lastChange", "", "version", ""));
	}

	/** One check of new messages, started as the alarm and a push start it. */
	static void check(Context context) throws Exception {
		Robolectric.buildService(msgUpDown.class, new Intent(context, msgUpDown.class).putExtra("exitFlag", "y"))
				.create().startCommand(0, 1);
		idleUntil("the check ends", () -> msgUpDown.loopFlag == 0);
	}

	/** How many rows the app's message database gives for the query. */
	static int count(String sql) {
		SQLiteDatabase db = SpellCheck.openDatabase();
		Cursor c = db.rawQuery(sql, null);
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	/** Another phone registers: returns {userNum, password}. */
	static String[] otherPhone(String number, String name) throws Exception {
		post("/chat/api.v3/users/user-verify-smsStart.asp", "userPhoneNumber", number, "device", "android");
		String[] user = post("/chat/api.v3/users/user-verify-smsFinish.asp", "userPhone", number, "serial", smsCode(number)).split("\u0001");
		post("/messanger/api.v3/users/user-update.asp", "userNum", user[0], "password", user[1], "name", name, "regId", "");
		return user;
	}

	/** This phone's user registers through CodeVerify, as the app does after Newuser; returns the next started activity. */
	Intent registerThisPhone(String number, String name) throws Exception {
		new dbTableUpdater(app).startTableChecking();
		java.util.ArrayList<org.apache.http.NameValuePair> fields = new java.util.ArrayList<>();
		fields.add(new org.apache.http.message.BasicNameValuePair("userPhoneNumber", number));
		new xmlHttp().getWeb("https://www.chat-backend.example/chat/api.v3/users/user-verify-smsStart.asp", fields);
		CodeVerify verify = Robolectric.buildActivity(CodeVerify.class,
				new Intent(app, CodeVerify.class).putExtra("userNum", number)).setup().get();
		((EditText) verify.findViewById(R.id.txtCode)).setText(smsCode(number));
		verify.finishVerify(null);
		idleUntil("registered", () -> shadowOf(verify).peekNextStartedActivity() != null);
		if (name != null) {
			post("/messanger/api.v3/users/user-update.asp", "userNum", number, "password", password(), "name", name, "regId", "");
			SQLiteDatabase db = app.openOrCreateDatabase("sugmeDB", 0, null);
			db.execSQL("update userInfo set name = ?", new Object[] {name});
			db.close();
		}
		return shadowOf(verify).getNextStartedActivity();
	}

	String password() {
		SQLiteDatabase db = app.openOrCreateDatabase("sugmeDB", 0, null);
		Cursor c = db.rawQuery("select password from userInfo", null);
		c.moveToFirst();
		String p = c.getString(0);
		c.close();
		db.close();
		return p;
	}

	/** The chat list's top row is tapped, the list goes to the back and the chat opens. */
	static ChatPage openTopChat(ActivityController<MainActivity> main) {
		((ListView) main.get().findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		main.pause();
		return next(main.get(), ChatPage.class);
	}

	/** Builds the activity that the given one started last, from the intent it sent. */
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("started " + intent, intent != null && intent.getComponent().getClassName().equals(expected.getName()));
		return Robolectric.buildActivity(expected, intent).setup().get();
	}
}
