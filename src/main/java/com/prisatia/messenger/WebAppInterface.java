/*
 * Bridges JavaScript running in a WebView to the app; each @JavascriptInterface method can be
 * called from page script. The two image queries read the local messages table through
 * SpellCheck.openDatabase. They return JSON shaped as
 * {"list_contacts":[{"num":..,"imageLocalUrl":..}]}, or the exception message if building the JSON
 * fails. The other methods start activities, show toasts, dialogs or logs, or cast the stored
 * context to WebBoxView or ChatPage. Those casts work only when the interface was created with
 * that activity.
 */
package com.prisatia.messenger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.prisatia.messenger.chat.AddToManish;
import com.prisatia.messenger.chat.ChatPage;
import com.prisatia.messenger.chat.VideoPage;
import com.prisatia.messenger.chat.WebBoxView;
import com.prisatia.messenger.imageSlider.FullScreenViewActivity;
import com.prisatia.messenger.include.SpellCheck;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAppInterface {
	public final static String EXTRA_MESSAGE = "com.example.messanger.MESSAGEE";
	private final Context mContext;
	/** Instantiate the interface and set the context */
	public WebAppInterface(Context c) {
	    mContext = c;
	}

	@JavascriptInterface
	public String getImages(int msgNum, int placeFlag, String groupNum, String fromUserNum) {
		String json = "";
		try {
			final JSONObject j_root = new JSONObject();
			JSONArray j_contacts = new JSONArray();
			SQLiteDatabase database = SpellCheck.openDatabase();
			
				// Yields at most one row: the message whose num equals msgNum, and only if it has
				// an image path.
				String mySql = "select num, imageLocalUrl from  messages ";
				// ifnull turns NULL into '', so rows with a NULL path and rows with an empty path
				// are both excluded.
				mySql += " where ifnull(imageLocalUrl,'') <> '' ";
				mySql += " and num = '"+msgNum+"' limit 1";
				Cursor cur = database.rawQuery(mySql, null);
				if(cur != null ) {
					if(cur.moveToFirst()) {
			
				String num =cur.getString(cur.getColumnIndex("num"));
				String imageLocalUrl = cur.getString(cur.getColumnIndex("imageLocalUrl"));			
												
		
				JSONObject j_element = new JSONObject();
				j_element.put("num", 		num);
				j_element.put("imageLocalUrl", 	imageLocalUrl);
				
				j_contacts.put(j_element);
				}				
			}
			
			// The key is always written, so no match gives {"list_contacts":[]}.
			j_root.put("list_contacts", j_contacts);
			
			cur.close();
			database.close();
			json = j_root.toString();
		} catch (JSONException e) {
			Log.i("Web Console", e.getMessage()) ;
			// On failure the caller receives plain text rather than JSON and must tell the two
			// apart.
			json = e.getMessage();
		}
		return json;
	}
	
	@JavascriptInterface
	public String getImagesList(String groupNum, String fromUserNum) {
		String json = "";
		try {
			final JSONObject j_root = new JSONObject();
			JSONArray j_contacts = new JSONArray();
			SQLiteDatabase database = SpellCheck.openDatabase();
			
				String mySql = "select num, imageLocalUrl from  messages";
				mySql += " where ifnull(imageLocalUrl,'') <> ''";
				String[] args = null;
				// A groupNum other than "0" takes priority and limits the list to that group.
				// Otherwise a fromUserNum other than "0" selects one-to-one messages sent by or to
				// that user. For example, groupNum "0" and fromUserNum "42" bind args {"42","42"}.
				// If both are "0", images from all chats are returned.
				if(!groupNum.equals("0"))
				{
				mySql += " and (groupNum = ?)";
				args = new String[]{groupNum};
				}
				else if(!fromUserNum.equals("0"))
				{
				mySql += " and ((fromUserNum = ? and groupNum = '0') or (toUserNum = ? and groupNum = '0')) ";
				args = new String[]{fromUserNum, fromUserNum};
				}
				// Results come in ascending num order, so the list follows message order.
				mySql += " order by num  ";
				Cursor cur = database.rawQuery(mySql, args);
				if(cur != null ) {
					if(cur.moveToFirst()) {
					do
					{
			
				String num =cur.getString(cur.getColumnIndex("num"));				
				String imageLocalUrl = cur.getString(cur.getColumnIndex("imageLocalUrl"));			
												
		
				JSONObject j_element = new JSONObject();
				j_element.put("num", 		num);
				j_element.put("imageLocalUrl", 	imageLocalUrl);
				
				j_contacts.put(j_element);
				}while (cur.moveToNext());				
			}
			
		}
					
			j_root.put("list_contacts", j_contacts);
			
			cur.close();
			database.close();
			json = j_root.toString();
		} catch (JSONException e) {
			json = e.getMessage();
		}
		return json;
	}
	
	@JavascriptInterface
	public void goBack() {
		// A ClassCastException is thrown if the context is not a WebBoxView.
		WebBoxView page = (WebBoxView) mContext;
		page.finish();
	}
	
	@JavascriptInterface
	public void showToast(String toast) {
	    Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	}
	
	@JavascriptInterface
	public void inviteFriendBySMS() {
		
	    // "smsto:" with no number opens the SMS composer with an empty recipient and the prefilled
	    // body.
	    Uri sms_uri = Uri.parse("smsto:");  
	    Intent sms_intent = new Intent(Intent.ACTION_SENDTO, sms_uri);  
	    sms_intent.putExtra("sms_body", "Check out Parlo Messenger for iPhone and Android. Download it today from Apple"
	    		+ " Store or Google Play!"); 
	    mContext.startActivity(sms_intent); 
	}
	
	@JavascriptInterface
	public void extraPicture(String friendNum, String cType) {
		
	}
	
	
	@JavascriptInterface
	public void openMessageActivity(String friendNum, String cType) {
		Intent intent;
		Log.i("xml", mContext.getClass().getSimpleName());
		// When called from AddToManish, that activity's own intent is reused so its extras carry
		// over to ChatPage, and closeFlag is raised.
		if(mContext.getClass().getSimpleName().equals("AddToManish"))
		{
		intent = ((AddToManish)mContext).getIntent();
		((AddToManish)mContext).getIntent().removeExtra(null);
		AddToManish.closeFlag = true;
		}
		else 
		{
		intent = new Intent();
		}
		// setClass retargets the intent to ChatPage. The extras put next overwrite any existing
		// ones with the same keys.
		intent.setClass(mContext,
                ChatPage.class);
				intent.putExtra("friendNum", friendNum);
				intent.putExtra("cType",cType);
				mContext.startActivity(intent);
				
	}
	
	@JavascriptInterface
	public void openVideoFile(String filePath) {
		Intent intent = new Intent();
		intent.setClass(mContext,VideoPage.class);
		intent.putExtra("filePath", filePath);
		mContext.startActivity(intent);
	}
	
	@JavascriptInterface
	public void openPictureView(String msgNum, String groupNum, String fromUserNum) {
		
		Intent i = new Intent(mContext,
				FullScreenViewActivity.class);
		
				// All three ids are passed as String extras.
				i.putExtra("msgNum", msgNum);
				i.putExtra("groupNum", groupNum);
				i.putExtra("fromUserNum", fromUserNum);
				mContext.startActivity(i);
	}
	
	@JavascriptInterface
	public void msgLoad() {
		ChatPage chatView = (ChatPage) mContext;
		chatView.msgLoad(1);
	}
	
	@JavascriptInterface
	public void msgOptions(String num, String msgText) {
		ChatPage chatView = (ChatPage) mContext;
	}
	
	@JavascriptInterface
	public void alert(String alertText) {
		 // The neutral button's listener does nothing; the dialog closes on tap.
		 new AlertDialog.Builder(mContext)
		 .setMessage(alertText)
	      .setTitle("Alert!")
	      .setNeutralButton("Ok",
	        new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int whichButton){}
	        })
	      .show();
	}
	
	@JavascriptInterface
	public void showLog(String alertText) {
		 Log.i("javaScript",alertText);
	}
	
	@JavascriptInterface
	public void emojiCLick(String	emojiName) {
		ChatPage chatPage = (ChatPage) mContext;
		// The emoji name is forwarded unchanged, and the context must be a ChatPage.
		chatPage.emojiClick(emojiName);
	}
	
}
