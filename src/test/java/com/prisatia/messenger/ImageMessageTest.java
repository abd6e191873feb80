/*
 * Checks the whole picture flow of a chat between this phone and Dana's simulated phone. A 300x200
 * picture from Dana is stored as a file and shown at full width in its row. A 2400x1600 gallery
 * photo is previewed at half width, then sent and stored as a 900x600 copy, the same 3:2 shape.
 * Dana receives it as base64 in the message's image64 field. Tapping the sent row opens a
 * full-screen pager holding both of the chat's pictures. Each step waits on the previous one's
 * stored rows or views.
 */
package com.prisatia.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.prisatia.messenger.chat.ChatPage;
import com.prisatia.messenger.imageSlider.FullScreenViewActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;

public class ImageMessageTest extends ChatTestBase {

	@Test
	public void pickedImageIsResizedAndSentReceivedImageIsShownAndBothPageFullScreen() throws Exception {
		// Dana's message must be on the server before check(app) runs the app's download pass, so
		// that openChat finds it already stored.
		Intent main = meAndDana("972541212001", "972541212002");
		danaSends("image", base64(jpeg(300, 200)));
		check(app);
		ChatPage chat = openChat(main);

		// Dana's picture is saved as a file and shown in its row.
		String received = query("select imageLocalUrl from messages where msgType = 'I'").get(0);
		// The received file keeps Dana's 300 px width, so the stored copy is not scaled.
		assertEquals(300, BitmapFactory.decodeFile(received).getWidth());
		ImageView rowImage = (ImageView) row(chat, 0).findViewById(R.id.imageView1);
		assertEquals(View.VISIBLE, rowImage.getVisibility());
		idleUntil("row picture", () -> shown(rowImage).getWidth() == 300);

		// The user picks a photo from the gallery: it is previewed scaled down.
		pick(chat, "Photo", jpegFile("photo.jpg", 2400, 1600));
		ImageView preview = (ImageView) chat.findViewById(R.id.imgPreview);
		idleUntil("preview", () -> preview.getDrawable() != null);
		// The flipper's second child is the preview panel, so this shows the picked photo has
		// replaced the text input.
		assertEquals(1, ((ViewFlipper) chat.findViewById(R.id.viewFlipper1)).getDisplayedChild());
		// 2400 px picked, 1200 px shown: the preview is half the source width.
		assertEquals(1200, shown(preview).getWidth());

		// Send: a resized copy is stored and uploaded; Dana gets the picture.
		find(chat.getWindow().getDecorView(), "Send").performClick();
		// Status '1' on the own message marks it as uploaded, so the stored file and Dana's copy
		// exist only after this wait.
		idleUntil("sent", () -> query("select num from messages where fromUserNum = ? and status = '1'", me).size() == 1);
		String sent = query("select imageLocalUrl from messages where fromUserNum = ?", me).get(0);
		// 900 is the width of the copy that is stored and uploaded, not of the 1200 px preview.
		assertEquals(900, BitmapFactory.decodeFile(sent).getWidth());
		ArrayList<JSONObject> got = danaReceives();
		assertEquals(1, got.size());
		assertEquals("I", got.get(0).getString("msgType"));
		byte[] image = android.util.Base64.decode(got.get(0).getString("image64"), android.util.Base64.DEFAULT);
		Bitmap gotImage = BitmapFactory.decodeByteArray(image, 0, image.length);
		assertEquals(900, gotImage.getWidth());
		assertEquals(600, gotImage.getHeight());

		// A tap on the sent picture opens the chat's pictures at that one; the other is a page away.
		ListView list = (ListView) chat.findViewById(R.id.listView1);
		// Row 0 is Dana's earlier picture, so position 1 is the one just sent.
		list.performItemClick(row(chat, 1), 1, 0);
		FullScreenViewActivity full = next(chat, FullScreenViewActivity.class);
		ViewPager pager = (ViewPager) full.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		// The pager opens on index 1, the tapped picture, and both of the chat's pictures form its
		// two pages.
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		ArrayList<Integer> widths = new ArrayList<>();
		// The pager's children need not follow page order, so the widths are gathered and checked
		// only for presence.
		for (int i = 0; i < pager.getChildCount(); i++) {
			widths.add(shown(pager.getChildAt(i).findViewById(R.id.imgDisplay)).getWidth());
		}
		assertTrue(widths.toString(), widths.contains(300) && widths.contains(900));
		pager.getChildAt(0).findViewById(R.id.btnClose).performClick();
		assertTrue(full.isFinishing());
	}
}
