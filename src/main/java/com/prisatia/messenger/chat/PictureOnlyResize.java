package com.prisatia.messenger.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.prisatia.messenger.include.SpellCheck;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a picked image scaled down for a preview, leaving the file as it is. The Bitmap is the
 * task's result (ProfilePage reads it through get()); when imageView is set it is also shown there.
 */
public class PictureOnlyResize extends AsyncTask<Uri, Void, Bitmap> {

	Context mContext;
	public ImageView imageView;
	
	public PictureOnlyResize(Context c) {
		mContext = c;
	}

	@Override
	protected Bitmap doInBackground(Uri... params) {
		Bitmap bitmap = null;
		try {
			// The size is read first, so that only a scaled-down copy is decoded.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream is = mContext.getContentResolver().openInputStream(params[0]);
			BitmapFactory.decodeStream(is, null, options);
			is.close();
			
			options.inSampleSize = ChatPage.calculateInSampleSize(options, 500, 500);
			options.inJustDecodeBounds = false;
			is = mContext.getContentResolver().openInputStream(params[0]);
			bitmap = BitmapFactory.decodeStream(is, null, options);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			SpellCheck.SendError(e);
		}
		return bitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		if (imageView != null) {
			imageView.setImageBitmap(result);
		}
	}

}
