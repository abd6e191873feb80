package com.prisatia.messenger.include;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Makes the resized JPEG copy of a picked image that a message stores and sends, and the base64
 * JPEGs that are uploaded (messages, thumbnails, the profile photo).
 */
public class PictureResize extends AsyncTask<Uri, Void, String> {

	/** The widest copy kept of a picked image; msgUpDown sends it at this width too. */
	static final int MAX_WIDTH = 900;

	private final Context context;

	public PictureResize(Context context) {
		this.context = context;
	}

	/**
	 * Saves the image scaled down to at most MAX_WIDTH as IMG-yyyyMMdd-MAnnnn.jpg in the image
	 * folder msgUpDown saves received images in, and returns its path; "" when the image cannot be
	 * read or saved.
	 */
	@Override
	protected String doInBackground(Uri... uris) {
		try {
			// The bounds are read first, so a large photo is decoded already shrunk by a power of
			// two and only then scaled to the exact width.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uris[0]);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = 1;
			while (options.outWidth / (options.inSampleSize * 2) >= MAX_WIDTH) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uris[0]);
			Bitmap bitmapOrg = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (bitmapOrg.getWidth() > MAX_WIDTH) {
				bitmapOrg = scaleToWidth(bitmapOrg, MAX_WIDTH);
			}

			String newDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
			String dirName = Environment.getExternalStorageDirectory().toString() + "/Chatter/Media/Chatter_Images/";
			File directory = new File(dirName);
			directory.mkdirs();
			String fileName = "";
			for (int y = 0; y < 1000; y++) {
				fileName = "IMG-" + newDate + "-MA" + String.valueOf(10000 + y).substring(1) + ".jpg";
				if (!new File(directory, fileName).exists()) {
					break;
				}
			}
			FileOutputStream fos = new FileOutputStream(new File(directory, fileName));
			bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
			bitmapOrg.recycle();
			return dirName + fileName;
		} catch (IOException e) {
			e.printStackTrace();
			SpellCheck.SendError(e);
			return "";
		}
	}

	/**
	 * The JPEG of the image file scaled to width (its centre square first when crop is true), as
	 * base64 on one line.
	 */
	public static String resizeImageByWidth(String filePath, int width, boolean crop) {
		Bitmap bitmapOrg = BitmapFactory.decodeFile(filePath);
		if (crop) {
			bitmapOrg = cropCenter(bitmapOrg);
		}
		Bitmap resized = scaleToWidth(bitmapOrg, width);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		resized.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** The centre square of the picture, its side the shorter of width and height. */
	public static Bitmap cropCenter(Bitmap bmp) {
		int size = Math.min(bmp.getWidth(), bmp.getHeight());
		return Bitmap.createBitmap(bmp, (bmp.getWidth() - size) / 2, (bmp.getHeight() - size) / 2, size, size);
	}

	private static Bitmap scaleToWidth(Bitmap bmp, int width) {
		int height = Math.max(1, Math.round((float) bmp.getHeight() * width / bmp.getWidth()));
		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}
}
