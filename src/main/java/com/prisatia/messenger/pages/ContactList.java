/*
 * Shows the contacts stored in the mContacts table, opens a chat with the one tapped, and reloads
 * the list after a background contact sync. onCreate reads the user row, binds the adapter to
 * jsonArray, starts DownloadFilesTask and then loads the stored contacts at once. The task's
 * onPostExecute runs on the main thread only after onCreate returns, so that first load always
 * comes before the reload. The dialog field carries the progress dialog from the first load to its
 * dismissal when the sync ends.
 */
package com.prisatia.messenger.pages;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prisatia.messenger.R;
import com.prisatia.messenger.chat.ChatPage;
import com.prisatia.messenger.include.SpellCheck;
import com.prisatia.messenger.include.TopExceptionHandler;
import com.prisatia.messenger.include.VivzAdapter;
import com.prisatia.messenger.services.downloadTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactList extends Activity {
	
	ListView list;
	/**
	 * Stays 0 until the sync task ends, then becomes 1. getContactList reads it to decide whether
	 * an empty table means the first sync is still running.
	 */
	Integer checkFlag = 0;
VivzAdapter adapter;
ProgressDialog dialog;
/**
 * The adapter is built on this same array, and getContactList refills it, so the adapter sees
 * the rows after notifyDataSetChanged.
 */
JSONArray jsonArray = new JSONArray();
WebView webBox;
/**
 * Filled by getUserInfo from the first userInfo row; they stay null when the table is empty.
 */
String _userNum,_name,_password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list);
		
        Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));

        
        getUserInfo();
		
        setTitle("Select Contact");
        list = (ListView) findViewById(R.id.listView1);

        adapter = new VivzAdapter(this, jsonArray);
        list.setAdapter(adapter);
		
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
       
                String userNum = "";
                
                try {
					// The position indexes jsonArray because the adapter was built on that same
					// array. If the lookup fails, userNum stays "" and the chat page is still
					// opened with an empty friendNum.
					userNum = jsonArray.getJSONObject(position).getString("userNum");
				} catch (JSONException e) {
					e.printStackTrace();
					SpellCheck.SendError(e);
				}
     
				Intent intent = new Intent();
				intent.setClass(ContactList.this, ChatPage.class);
				intent.putExtra("friendNum", userNum);
				intent.putExtra("cType", "u");
				startActivity(intent);
                
            }

       });

        
		contactSync();
		
	
		getContactList();
	}
	
	public void goBack(View v) {
		this.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void getUserInfo(){
		
		SQLiteDatabase db = openOrCreateDatabase("sugmeDB", Context.MODE_PRIVATE, null);
		
		String mySql = "SELECT * FROM userInfo";
		
		Cursor c = db.rawQuery(mySql, null);
		if(c != null){
			if(c.moveToFirst()){
				
				_userNum = c.getString(c.getColumnIndex("userNum"));
				_password = c.getString(c.getColumnIndex("password"));
				_name = c.getString(c.getColumnIndex("name"));
			}
		}
			
		c.close(); db.close();
		
	}

	@SuppressWarnings("deprecation")
	public void getContactList(){
		
		// Emptied first, so the reload after the sync does not list the stored contacts again.
		while (jsonArray.length() > 0) {
			jsonArray.remove(0);
		}
		
		SQLiteDatabase db = SpellCheck.openDatabase();
		
		// Rows are sorted by the name as stored, before SpellCheck.unSpell is applied to it.
		Cursor c = db.rawQuery("SELECT userNum, name FROM mContacts order by name asc", null); 
		
		if(c != null){
			
			if(c.moveToFirst()){
				
				do{

					JSONObject jsTemp = new JSONObject();

					try {
						jsTemp.put("userNum", c.getString(c.getColumnIndex("userNum")));
						jsTemp.put("name", SpellCheck.unSpell(c.getString(c.getColumnIndex("name"))) );
					} catch (JSONException e) {
						e.printStackTrace();
						SpellCheck.SendError(e);
					}	
					
					jsonArray.put(jsTemp);
					
				}while(c.moveToNext());
				
			}else{
				
				// no contacts yet and the first sync has not finished
				if(checkFlag==0){
					// The dialog is kept in the field so onPostExecute can dismiss it. Once
					// checkFlag is 1, an empty table just leaves the list empty.
					dialog = ProgressDialog.show(this, "","Initializing. Please wait...", true);
				}
				
			}
		}
		
		c.close();db.close();
		
		// The adapter holds jsonArray itself, which was refilled in place above, so this call
		// makes it redraw the new rows.
		adapter.notifyDataSetChanged();
		
		list.invalidateViews();
		list.refreshDrawableState();
		
	}

	
	/**
	 * Adds a contact only when no row with that userNum exists, so a second call with the same
	 * number leaves one row and drops the second name. String.valueOf turns a null argument into
	 * the text "null".
	 */
	public void contactInsert(String userNum,String name){
		
		SQLiteDatabase db = SpellCheck.openDatabase();
		
		Cursor c = db.rawQuery("SELECT * FROM mContacts where userNum = ? limit 1", new String[]{String.valueOf(userNum)}); 
		
		if(c != null){
			
			if(!c.moveToFirst()){
				
				String mySql =  "insert into mContacts (";
				       mySql += " userNum";
				       mySql += " ,name";
				       mySql += ") VALUES (";
				       mySql += " ?";
				       mySql += " ,?)";
				       
				       Log.d("",mySql);
				       db.execSQL(mySql, new Object[]{String.valueOf(userNum), String.valueOf(name)});
				
			}
			
		}
		
		c.close();db.close();
		
	}
	
public void contactSync(){
		
		new DownloadFilesTask().execute( null, null, null  );
		
		
	}
	
	private class DownloadFilesTask extends AsyncTask<Void, Integer, String> {
		 
        protected String doInBackground(Void... urls) {
        	
    		downloadTask d = new downloadTask(getApplicationContext());
    		d.syncContancts("");
            return "";
        }
 
        protected void onProgressUpdate(Integer... progress) {
        }
 
        protected void onPostExecute(String result) {
        	
        	if(result.indexOf("Error") > -1){
				
				new AlertDialog.Builder(ContactList.this)
				.setMessage(result)
			    .setNeutralButton("Ok", null)
			    .show();
				
				
			}
    		// The flag is set before the reload so that an empty table no longer opens a second
    		// dialog; the first one, if any, is then dismissed.
    		checkFlag = 1;
    		getContactList();
    		if(dialog != null) dialog.dismiss();
        }
    }


	
}
