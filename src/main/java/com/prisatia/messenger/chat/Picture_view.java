/*
 * Shows one stored message image full screen. onCreate reads the base64 text for the "msgNum"
 * extra from the messages table, wraps it in an HTML page as a PNG data URI and loads that page
 * into the WebView. The screen rotation when the activity is created decides whether the page's
 * onLoad script fits the image to the window width (portrait) or to the window height (landscape).
 */
package com.prisatia.messenger.chat;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.Surface;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.prisatia.messenger.R;
import com.prisatia.messenger.WebAppInterface;
import com.prisatia.messenger.include.SpellCheck;
import com.prisatia.messenger.include.TopExceptionHandler;

public class Picture_view extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_view);
		/** CALLING Android Exception Handler **/
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
		
		// The launching intent must carry extras with a "msgNum" entry, because getExtras() is
		// used without a null check.
		String msgNum = getIntent().getExtras().getString("msgNum");
		
		String encodedImage = null;
		
		SQLiteDatabase db = SpellCheck.openDatabase();
		
		// get the stored image of the message
		String mysql = "SELECT image64 FROM messages where num = ?";
		Cursor c = db.rawQuery(mysql, new String[] { String.valueOf(msgNum) });
			
		if (c!=null) {
			if (c.moveToFirst()) {
				// Only the first matching row is read. If no message has this number, encodedImage
				// stays null.
				encodedImage = c.getString(c.getColumnIndex("image64"));
			}
		}
		c.close();
		db.close();
		
		
		int orientation;
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		// The rotation is read once here. ROTATION_0 or ROTATION_180 selects the width-fitting
		// body below, and ROTATION_90 or ROTATION_270 selects the height-fitting one.
		orientation = display.getRotation();
		
		

    	//WebView
    	WebView  webBox = (WebView) findViewById(R.id.webview);
    	WebSettings webSettings = webBox.getSettings();
		webSettings.setJavaScriptEnabled(true);
    	webSettings.setBuiltInZoomControls(true);
    	webBox.addJavascriptInterface(new WebAppInterface(this), "Android");
    	
    	String page = "<html>";
    	
    	// if portret
    	if(orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180){
    		page += "<body style='padding:0px;background-color:black' onLoad='document.getElementById(\"myImg\").style.width=window.innerWidth;'>";
    	} else {
    		page += "<body style='padding:0px;background-color:black' onLoad='document.getElementById(\"myImg\").style.height=window.innerHeight;'>";
    	}
    	
    	page += "<center><table CELLSPACING=0 CELLPADDING=0  width=100% height=100%><tr><Td align=center valign=middle >";
    	// htmlEncode escapes quotes and angle brackets, so the stored text cannot end the src
    	// attribute early. When no row was found, the null is concatenated as the literal text
    	// "null".
    	String imageData = encodedImage == null ? null : TextUtils.htmlEncode(encodedImage);
    	page += "<img id='myImg' src=\"data:image/png;base64," + imageData + " \" style=''></center>";
    	
    	
    	
    	page += "</body></html>";
    	

    	webBox.loadDataWithBaseURL("fake",page, "text/html","UTF-8", "");
    	
    	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
