/*
 * Maintenance screen whose buttons drop the userInfo, mContacts or messages table, play a bundled
 * alert sound, or rerun the table check of dbTableUpdater. The web view is the only output: it
 * shows the result of the sound test and, when the page opens, the EXPLAIN rows of a chat message
 * query.
 */
package com.prisatia.messenger.pages;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import com.prisatia.messenger.R;
import com.prisatia.messenger.include.SpellCheck;
import com.prisatia.messenger.include.TopExceptionHandler;
import com.prisatia.messenger.include.dbTableUpdater;

public class SettingPage extends Activity {
	
	WebView webBox;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_page);
		
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
        
        webBox = (WebView)findViewById(R.id.webview);
		webBox.getSettings().setJavaScriptEnabled(true);
		
		queryExplain(); 
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void dropUserInfoDB(View view){
		
		// userInfo is opened by name through openOrCreateDatabase, while the other two drops go
		// through SpellCheck.openDatabase.
		SQLiteDatabase db = openOrCreateDatabase("sugmeDB", MODE_PRIVATE, null);
		
		// "if exists" keeps a second tap from failing once the table is gone; the same holds for
		// the other two drops.
		String mySql = "drop TABLE if exists userInfo";
		db.execSQL(mySql);
		
		db.close();
		
	}
	
	public void dropmContactsDB(View view){
		
		SQLiteDatabase db = SpellCheck.openDatabase();
		
		String mySql = "drop TABLE if exists mContacts";
		db.execSQL(mySql);
		
		db.close();
		
	}

	public void dropMessages(View view){
		
		SQLiteDatabase db = SpellCheck.openDatabase();
		
		String mySql = "drop TABLE if exists messages";
		db.execSQL(mySql);
		
		db.close();
		
	}

	
	public void soundTest(View view){
		
		MediaPlayer m = new MediaPlayer(); 
		
		try{
			// openFd works only for assets stored uncompressed in the package; otherwise it throws
			// and the catch shows the message.
			AssetFileDescriptor descriptor = getAssets().openFd("alertin.mp3");
		    m.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
		    descriptor.close();
	
		    m.prepare();
		    // Released when the sound has played.
		    m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		    	public void onCompletion(MediaPlayer mp) {
		    		mp.release();
		    	}
		    });
		    m.start();
		    
		    // "Done!" is written once playback starts, not when it ends.
		    webBox.loadData("Done!", "text/html; charset=UTF-8",  null);
		    
		} catch (Exception e) {
			
			webBox.loadData(e.getMessage(), "text/html; charset=UTF-8",  null);
			// On failure the completion listener never runs, so the player is released here
			// instead.
			m.release();
		}


		
	}
	
	public void dbReChecking(View view){
		
	    dbTableUpdater sqlChecker = new dbTableUpdater(this);
	    sqlChecker.startTableChecking(); 
		
	}
	
	// shows the EXPLAIN output of the chat message query in the web view
	public void queryExplain(){
		
		SQLiteDatabase db = SpellCheck.openDatabase();
		
		// The inner select keeps the 50 highest num values sent to or from one fixed user number
		// outside groups, and the outer select puts them back in ascending order. The name comes
		// from mContacts after removing '-' from fromUserNum, or else is that number followed by "
		// #" and fromUserName.
		String mySql = "EXPLAIN  select * ,ifnull((select name from mContacts where mContacts.userNum = replace(t.fromUserNum,'-','') limit 1), replace(t.fromUserNum,'-','')  || ' #' || ifnull(t.fromuserName,'') ) as name  from ("
				+ "  SELECT num, fromUserNum, toUserNum, insertDate, msgText, ifnull(status,'') as status, ifnull(readFlag,0) as readFlag, ifnull(image64,'') as image64, fromUserName"
				+ "  FROM messages "
				+ "  where  "
				+ "  num > '0'"
				+ "  and ((toUserNum = '15555550100' and groupNum = '0')"
				+ "  or (fromUserNum = '15555550100' and groupNum = '0')) "
				+ "  order by num desc limit 50 "
				+ "  ) as t order by num asc";
		
		String r = "";

		Cursor c = db.rawQuery(mySql, null);
		
		if(c != null){
			
			if(c.moveToFirst()){
				
				do{
					
			for(int i = 0; i < c.getColumnCount(); i++) {
				// Each EXPLAIN row's columns are joined with " | " and rows are separated by <hr>,
				// so the page shows one opcode row per block.
				r = r + c.getString(c.getColumnIndex(c.getColumnName(i))) + " | ";
			}
			
					r += "<hr>";
					
				}while(c.moveToNext());
			}
			
		}
		
		c.close();db.close();
		
		webBox.loadData(r, "text/html; charset=UTF-8",  null);
		
	}
	
	
}
