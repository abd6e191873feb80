/*
 * Shows a chat's images in a swipeable full-screen pager. onCreate loads the image list as JSON
 * from WebAppInterface into the shared imageList field, finds the index of the tapped message, and
 * only then sets the adapter, which reads that field for its page count and for each page. Each
 * page decodes its file in two passes: the bounds first, then a bitmap scaled down through
 * ChatPage.calculateInSampleSize.
 */
package com.prisatia.messenger.imageSlider;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prisatia.messenger.R;
import com.prisatia.messenger.WebAppInterface;
import com.prisatia.messenger.chat.ChatPage;
import com.prisatia.messenger.include.SpellCheck;
import com.prisatia.messenger.include.TopExceptionHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages through a chat's images (those the photo-list page lists for it), starting at the tapped
 * message msgNum; each page shows the saved image file and a close button.
 */
public class FullScreenViewActivity extends Activity {

	/**
	 * Starts as an empty array, so when the reply cannot be parsed the field keeps it and the
	 * pager shows no pages.
	 */
	JSONArray imageList = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_view);
		/** CALLING Android Exception Handler **/
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
		
		String msgNum = getIntent().getExtras().getString("msgNum");
		String groupNum = getIntent().getExtras().getString("groupNum");
		String fromUserNum = getIntent().getExtras().getString("fromUserNum");
		
		// Stays 0, the first image, when no entry matches msgNum; the loop does not break, so with
		// duplicate numbers the last match wins.
		int position = 0;
		try {
			// The same selection as the photo-list page: the group's images, or the direct chat's.
			imageList = new JSONObject(new WebAppInterface(this).getImagesList(groupNum, fromUserNum)).getJSONArray("list_contacts");
			for (int i = 0; i < imageList.length(); i++) {
				if (imageList.getJSONObject(i).getString("num").equals(msgNum)) {
					position = i;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			SpellCheck.SendError(e);
		}
		
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// The adapter must be set before setCurrentItem, because the pager can only move to a page
		// its adapter reports.
		pager.setAdapter(new FullScreenImageAdapter());
		pager.setCurrentItem(position);
	}
	
	public void goBack(View view) {
		finish();
	}
	
	class FullScreenImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageList.length();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own root view, as instantiateItem returns the inflated
			// page itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = getLayoutInflater().inflate(R.layout.layout_fullscreen_image, container, false);
			ImageView imgDisplay = (ImageView) page.findViewById(R.id.imgDisplay);
			
			try {
				String path = imageList.getJSONObject(position).getString("imageLocalUrl");
				
				// Decoded scaled down to about the 800 px that the chat rows use.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, this call fills only outWidth and outHeight and
				// returns no bitmap.
				BitmapFactory.decodeFile(path, options);
				options.inSampleSize = ChatPage.calculateInSampleSize(options, 800, 800);
				options.inJustDecodeBounds = false;
				imgDisplay.setImageBitmap(BitmapFactory.decodeFile(path, options));
			} catch (JSONException e) {
				e.printStackTrace();
				SpellCheck.SendError(e);
			}
			
			// The page must be added to the container here, since the pager matches it to its
			// position only through isViewFromObject.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

}
