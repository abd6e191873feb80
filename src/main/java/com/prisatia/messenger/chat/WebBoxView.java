/*
 * Opens the bundled photo-list.html page in a WebView. The message, group and sender numbers are
 * passed in the URL fragment as a comma-separated triple. JavaScript is enabled and
 * WebAppInterface is exposed to the page under the name "Android", so the page's scripts can call
 * into the app.
 */
package com.prisatia.messenger.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prisatia.messenger.R;
import com.prisatia.messenger.WebAppInterface;

public class WebBoxView extends Activity {

	WebView  webBox;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_box_view);
		
		if (getIntent().getExtras() == null) getIntent().putExtra("msgNum", "0").putExtra("groupNum", "0").putExtra("fromUserNum", "0"); // no chat given: "0" lists every chat's images
		String msgNum = getIntent().getExtras().getString("msgNum");
		String groupNum = getIntent().getExtras().getString("groupNum");
		String fromUserNum = getIntent().getExtras().getString("fromUserNum");
		
		
	
    	webBox  = (WebView) findViewById(R.id.webView1);
    	WebSettings webSettings = webBox.getSettings();
		webSettings.setJavaScriptEnabled(true);  
    	webBox.addJavascriptInterface(new WebAppInterface(this), "Android");
    	
       	webBox.setHorizontalScrollBarEnabled(false);
       	webBox.setVerticalScrollBarEnabled(false);
    	webBox.setWebChromeClient(new WebChromeClient()
    	{
    	});
    	// With a plain WebViewClient, links the page follows load inside this WebView instead of
    	// being handed to an external browser.
    	webBox.setWebViewClient(new WebViewClient());
    	// For example, msgNum "12", groupNum "0" and fromUserNum "5" give photo-list.html#12,0,5,
    	// and the page reads these values from its hash.
    	webBox.loadUrl("file:///android_asset/android/photo-list.html#" + msgNum + "," +  groupNum + "," + fromUserNum);
		
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.web_box_view, menu);
		return true;
	}

}
