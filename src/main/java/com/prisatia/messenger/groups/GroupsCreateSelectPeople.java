package com.prisatia.messenger.groups;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.prisatia.messenger.R;
import com.prisatia.messenger.chat.ChatPage;
import com.prisatia.messenger.include.SpellCheck;
import com.prisatia.messenger.include.TopExceptionHandler;
import com.prisatia.messenger.include.xmlHttp;
import com.prisatia.messenger.services.downloadTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second step of creating a group (groupNum "") or adding people to an existing group (its
 * number): the stored contacts are ticked, the server creates the group or adds them, and only
 * after its OK are the groups synced from the server.
 */
public class GroupsCreateSelectPeople extends Activity {

	String groupName = "";
	String groupNum = "";
	String newGroupNum = "";
	String users = "";
	String _userNum = "";
	String _password = "";
	
	ListView list;
	/** The user numbers of the rows, in the list's order. */
	ArrayList<String> userNums = new ArrayList<String>();
	ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groups_create_select_people);
		/** CALLING Android Exception Handler **/
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
		
		groupNum = getIntent().getExtras().getString("groupNum");
		groupName = getIntent().getExtras().getString("groupName");
		
		list = (ListView) findViewById(R.id.listViewSelect);
		getContactList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.groups_create_select_people, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.action_create:
	        	createGroup();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	public void getUserInfo() {
		  SQLiteDatabase db = openOrCreateDatabase("sugmeDB", MODE_PRIVATE, null);
		  String mysql = "SELECT userNum, password FROM userInfo";
		  Cursor c = db.rawQuery(mysql,null);
		  
		  if(c!=null) {
			  if(c.moveToFirst()){
				  _userNum = c.getString(c.getColumnIndex("userNum"));
				  _password = c.getString(c.getColumnIndex("password"));				  
			  }
		  }
		  c.close();
		  db.close();			
	}
	
	public void getContactList() {
		ArrayList<String> names = new ArrayList<String>();
		
		SQLiteDatabase db = SpellCheck.openDatabase();
		Cursor c = db.rawQuery("SELECT userNum, name FROM mContacts order by name asc", null);
		if (c != null && c.moveToFirst()) {
			do {
				userNums.add(c.getString(c.getColumnIndex("userNum")));
				names.add(SpellCheck.unSpell(c.getString(c.getColumnIndex("name"))));
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
	}
	
	public void createGroup() {
		// The ticked user numbers, each followed by a comma, e.g. "111,222,".
		users = "";
		SparseBooleanArray checked = list.getCheckedItemPositions();
		for (int i = 0; i < userNums.size(); i++) {
			if (checked.get(i)) {
				users += userNums.get(i) + ",";
			}
		}
		
		dialog = ProgressDialog.show(this, "", "Please wait...", true);
		new createGroupAsync().execute();
	}
	
	public class createGroupAsync extends AsyncTask<Void, String, String> {
		
		@Override
		protected String doInBackground(Void... params) {
			
			getUserInfo();
			
			xmlHttp xml1 = new xmlHttp();
			
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(5);
			nameValuePair.add(new BasicNameValuePair("userNum", _userNum ));
			nameValuePair.add(new BasicNameValuePair("password",  _password ));
			nameValuePair.add(new BasicNameValuePair("groupNum", groupNum ));
			nameValuePair.add(new BasicNameValuePair("groupName", groupName ));
			nameValuePair.add(new BasicNameValuePair("users", users ));
			
			String txtFromWeb = xml1.getWeb("https://www.chat-app.example/messanger/api.v3/groups/group-create.asp", nameValuePair);
			
			try {
				// A reply that is not a JSON object with a status (e.g. "Error:login") is shown raw.
				JSONObject json = new JSONObject(txtFromWeb);
				String jsonStatus = json.getString("status");
				
				// Only after the server's OK is anything stored, by syncing the groups from it.
				if (jsonStatus.equals("OK")) {
					newGroupNum = json.getString("groupNum");
					new downloadTask(GroupsCreateSelectPeople.this).groupSync();
				}
				return jsonStatus;
			} catch (JSONException e) {
				e.printStackTrace();
				SpellCheck.SendError(e);
				return txtFromWeb;
			}
		}
		
		@Override
		protected void onPostExecute(String status) {
			dialog.dismiss();
			
			if (status.equals("OK")) {
				Intent intent;
				if (groupNum.equals("")) {
					// a new group: its chat opens
					intent = new Intent(GroupsCreateSelectPeople.this, ChatPage.class);
					intent.putExtra("friendNum", newGroupNum);
					intent.putExtra("cType", "g");
				} else {
					// back to GroupInfo, made again so that its list shows the new members
					intent = new Intent(GroupsCreateSelectPeople.this, GroupInfo.class);
					intent.putExtra("groupNum", groupNum);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // CLEAR CYCLE
				}
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(GroupsCreateSelectPeople.this, status, Toast.LENGTH_LONG).show();
			}
		}
	}

}
