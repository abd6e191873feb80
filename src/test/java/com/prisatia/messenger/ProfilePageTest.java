package com.prisatia.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.EditText;

import com.prisatia.messenger.pages.ProfilePage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfilePageTest extends AppTestBase {

	static File photo;

	/** Stands in for the phone's media provider: one picked photo. */
	public static class Media extends HostProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
			c.addRow(new Object[] {photo.getPath()});
			return c;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}
	}

	/** A field of the user as the server stand-in stored it. */
	static String stored(String userNum, String field) {
		Object user = ((Map<?, ?>) ReflectionHelpers.getField(server, "users")).get(userNum);
		return ReflectionHelpers.getField(user, field);
	}

	@Test
	public void userWithNoNameSavesNameAndSquarePhotoToServer() throws Exception {
		String me = "972547320001";
		Intent toMain = registerThisPhone(me, null);
		String[] friend = otherPhone("972547320002", "Dana");
		ProfilePage profile = next(Robolectric.buildActivity(MainActivity.class, toMain).setup().get(), ProfilePage.class);

		((EditText) profile.findViewById(R.id.txtName)).setText("Noa Levi");
		profile.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
		idleUntil("name on the server", () -> stored(me, "name").equals("Noa Levi"));

		// The picked photo: 400x200, red and blue side bands around a green centre square.
		Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		canvas.drawColor(Color.RED);
		android.graphics.Paint p = new android.graphics.Paint();
		p.setColor(Color.GREEN);
		canvas.drawRect(100, 0, 300, 200, p);
		p.setColor(Color.BLUE);
		canvas.drawRect(300, 0, 400, 200, p);
		photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

		pick(profile, Uri.parse("content://media/external/images/media/7"));
		idleUntil("photo on the server", () -> !stored(me, "profileImage").isEmpty());

		// Another phone with this user in its contacts gets the photo: a 200 px square of the centre.
		String reply = post("/messanger/api.v3/contactList-checking.asp", "userNum", friend[0], "password", friend[1],
				"contactList", "Noa\u0001" + me + "\u0002");
		byte[] jpeg = Base64.decode(reply.split("\u0001")[2].replace("\u0002", ""), Base64.DEFAULT);
		Bitmap got = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(200, got.getWidth());
		assertEquals(200, got.getHeight());
		for (int[] xy : new int[][] {{2, 2}, {197, 100}, {100, 197}}) {
			int px = got.getPixel(xy[0], xy[1]);
			assertTrue("green at " + xy[0] + "," + xy[1],
					Color.green(px) > 200 && Color.red(px) < 60 && Color.blue(px) < 60);
		}
		assertEquals("Noa Levi", stored(me, "name"));
		android.database.sqlite.SQLiteDatabase db = app.openOrCreateDatabase("sugmeDB", 0, null);
		Cursor c = db.rawQuery("select name from userInfo", null);
		c.moveToFirst();
		assertEquals("Noa Levi", c.getString(0));
		c.close();
		db.close();
	}

	@Test
	public void aPhotoPickedAsAFileIsSavedAndOneWithoutAPathIsReported() throws Exception {
		String me = "972547340001";
		ProfilePage profile = next(Robolectric.buildActivity(MainActivity.class, registerThisPhone(me, null)).setup().get(), ProfilePage.class);
		File file = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		// Another app's picture that has no file path: the user is told, and nothing is saved.
		Robolectric.setupContentProvider(ShareIntoAppTest.SharedFiles.class, "org.other.files");
		pick(profile, Uri.parse("content://org.other.files/picked.jpg"));
		assertEquals("The picture could not be read", ShadowToast.getTextOfLatestToast());

		pick(profile, Uri.fromFile(file));
		idleUntil("photo on the server", () -> !stored(me, "profileImage").isEmpty());
	}

	/** The user picks the picture in the chooser the page opens. */
	static void pick(ProfilePage profile, Uri picture) {
		profile.uploadPhoto(null);
		IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
		shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picture));
	}
}
