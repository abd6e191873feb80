/*
 * Drives the app's share-target flow as another app would: a share intent is resolved to the
 * activity whose filter accepts it, the single chat listed there is picked, and the test waits for
 * the opened chat to connect. SharedFiles serves files from external storage under a content Uri,
 * giving only a display name and a size, so the app has to read the image through the provider and
 * not a file path. Shared text must land in the chat's input unsent, while one or several shared
 * images must each be sent and arrive as msgType "I".
 */
package com.prisatia.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.ListView;

import com.prisatia.messenger.chat.AddToManish;
import com.prisatia.messenger.chat.ChatPage;
import com.prisatia.messenger.services.msgUpDown;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ShareIntoAppTest extends ChatTestBase {

	/** Another app shares: the system opens the app's screen that takes it; the user picks the top chat. */
	ChatPage share(Intent shared) throws Exception {
		// resolveActivity picks the component from the manifest's intent filters as the system
		// would; if no filter matches it returns null and this line throws.
		shared.setComponent(app.getPackageManager().resolveActivity(shared, 0).activityInfo.getComponentName());
		ActivityController<AddToManish> chats = Robolectric.buildActivity(AddToManish.class, shared).setup();
		ListView list = (ListView) chats.get().findViewById(R.id.listView1);
		// Exactly one row is expected, the chat created by the message received first, so position
		// 0 is that chat.
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		// Pausing and stopping models the share screen leaving as the chat opens; next then builds
		// the activity it started.
		chats.pause().stop();
		ChatPage chat = next(chats.get(), ChatPage.class);
		// The chat is ready once msgUpDown._mContext refers to it.
		idleUntil("chat connected", () -> msgUpDown._mContext == chat);
		// Back from the chat, the share screen does not show again.
		chats.restart().start().resume();
		// On return the share screen must finish rather than offer the same share again.
		assertTrue(chats.get().isFinishing());
		return chat;
	}

	/** Another app's files as it shares them through its own provider: a name and a size, no path. */
	public static class SharedFiles extends HostProvider {
		static File file(Uri uri) {
			return new File(Environment.getExternalStorageDirectory(), uri.getLastPathSegment());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Whatever projection is asked for, only these two columns are returned, and no path
			// column at all.
			MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
			c.addRow(new Object[] {file(uri).getName(), file(uri).length()});
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
		}
	}

	@Test
	public void anImageSharedWithoutAFilePathIsSent() throws Exception {
		meAndDana("972541212061", "972541212062");
		danaSends("hi", null);
		check(app);
		jpegFile("shared.jpg", 400, 300);
		// Registered under the same authority as the Uri shared below, so the app's resolver
		// reaches this provider.
		Robolectric.setupContentProvider(SharedFiles.class, "org.other.files");
		share(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://org.other.files/shared.jpg")));
		idleUntil("sent", () -> query("select num from messages where fromUserNum = ? and status = '1'", me).size() == 1);
		assertEquals("I", danaReceives().get(0).getString("msgType"));
	}

	@Test
	public void sharedTextGoesToTheInputAndSharedImagesAreSent() throws Exception {
		meAndDana("972541212041", "972541212042");
		danaSends("hi", null);
		check(app);

		ChatPage chat = share(new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, "Trip").putExtra(Intent.EXTRA_TEXT, "See you at 8"));
		// Subject and text are joined with CRLF into the input box.
		assertEquals("Trip\r\nSee you at 8", ((EditText) chat.findViewById(R.id.editText1)).getText().toString());
		// Sharing text alone stores no outgoing message.
		assertEquals(0, query("select num from messages where fromUserNum = ?", me).size());

		ArrayList<Uri> images = new ArrayList<>();
		images.add(jpegFile("a.jpg", 400, 300));
		images.add(jpegFile("b.jpg", 400, 300));
		share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM, images));
		// One sent row per image, so the wait is for two.
		idleUntil("sent", () -> query("select num from messages where fromUserNum = ? and status = '1'", me).size() == 2);
		ArrayList<JSONObject> got = danaReceives();
		assertEquals(2, got.size());
		assertEquals("I", got.get(0).getString("msgType"));
		assertEquals("I", got.get(1).getString("msgType"));
	}
}
