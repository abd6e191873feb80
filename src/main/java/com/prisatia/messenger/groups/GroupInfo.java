/*
 * Shows a group's details screen. onCreate first loads the user's number and password from
 * userInfo, then fills the member list from groups_users joined with mContacts. onResume reloads
 * the owner and name from the local groups table, so a rename made in GroupNameEdit appears on
 * return. Button and menu handlers open the rename screen or the member picker, or run
 * deleteGroups. deleteGroups posts the delete to the server, removes the group's local rows and
 * returns to MainActivity. getUserInfo must run before getContactList, because the list compares
 * each member with _userNum to label the user's own row "Me".
 */
package com.prisatia.messenger.groups;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisatia.messenger.MainActivity;
import com.prisatia.messenger.R;
import com.prisatia.messenger.include.SpellCheck;
import com.prisatia.messenger.include.TopExceptionHandler;
import com.prisatia.messenger.include.VivzAdapter;
import com.prisatia.messenger.include.xmlHttp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfo extends Activity {

	VivzAdapter adapter;	
	ListView list;
	String groupName = "";
	String groupNum = "";
	String groupOwnerNum =  "";
	String _userNum = "";
	String _password = "";
	String _myProfileImage = "";
	WebView webBox;
	
	/**
	 * Holds one object per member in cursor order. The click handler indexes it by ListView
	 * position, so it must stay aligned with the adapter built from it.
	 */
	JSONArray jsonArray = new JSONArray();
	ProgressDialog dialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_info);
		/** CALLING Android Exception Handler **/
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
		
		
		// Required extra: the server group number, used as groupNum in groups_users and messages
		// and as serverGroupNum in groups.
		groupNum = getIntent().getExtras().getString("groupNum");
		
		getUserInfo();
		
		   
		// Locate the ListView
		list = (ListView) findViewById(R.id.listView1);
		
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// Reads the userNum of the clicked row. A missing key or a position outside
					// the array throws JSONException, which is printed and reported through
					// SpellCheck.SendError.
					jsonArray.getJSONObject(position).getString("userNum");
					
				} catch (JSONException e) {
					e.printStackTrace();
					SpellCheck.SendError(e);
				}
			}
		});
		
		// This must come after the ListView is looked up, because getContactList ends by calling
		// list.setAdapter.
		getContactList();
    	
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the header is filled on first display and
		// refreshed every time the screen returns to the front.
		getGroupInfo();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.group_info, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean retValue;
	    
	    switch (item.getItemId()) {
	        // Respond to the action bar's Up/Home button
	    case android.R.id.home:
	        finish();
	        retValue = true;
	        break;
	    case R.id.action_addPeople:
	    	openEditPage();
	            
	        retValue = true;
	        break;

	    default:
	        retValue = super.onOptionsItemSelected(item);
	    }     
	    
	    return retValue;
	}
	
	
	public void getGroupInfo() {
		SQLiteDatabase db = SpellCheck.openDatabase();
			
		//get group info
		String mysql = "SELECT userNum, name FROM groups where serverGroupNum = ? limit 1";
		// The limit of 1 means only the first matching group is used. If no row matches,
		// groupOwnerNum and groupName keep their previous values and the header is left unchanged.
		Cursor c = db.rawQuery(mysql, new String[] { String.valueOf(groupNum) });
			
		if (c != null && c.moveToFirst()) {
			groupOwnerNum = c.getString(c.getColumnIndex("userNum"));
			groupName = c.getString(c.getColumnIndex("name"));
				
			// Set Group Name on top
			TextView tv = (TextView) findViewById(R.id.txtGroupName);
			// The stored name is passed through SpellCheck.unSpell before display, while the
			// groupName field keeps the stored form.
			tv.setText(SpellCheck.unSpell(groupName));
		}
		c.close();
		db.close();
	}
	
	public void editGroupName(View v) {
		Intent intent = new Intent(this, GroupNameEdit.class);
		intent.putExtra("groupNum", groupNum);
		intent.putExtra("groupName", groupName);
		// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing GroupNameEdit in the
		// task, instead of stacking a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // CLEAR CYCLE
		startActivity(intent);
	}
	
	public void getUserInfo() {
		  // This opens "sugmeDB" directly rather than through SpellCheck.openDatabase. Only the
		  // first userInfo row is read, and ifnull turns a null profileImage into an empty string.
		  SQLiteDatabase db = openOrCreateDatabase("sugmeDB", MODE_PRIVATE, null);
		  String mysql = "SELECT userNum, password, ifnull(profileImage,'') as profileImage FROM userInfo";
		  Cursor c = db.rawQuery(mysql,null);
		  
		  if(c!=null) {
			  if(c.moveToFirst()){
				  _userNum = c.getString(c.getColumnIndex("userNum"));
				  _password = c.getString(c.getColumnIndex("password"));
				  _myProfileImage = c.getString(c.getColumnIndex("profileImage"));
			  }
		  }
		  c.close();
		  db.close();			
	}
	
	public void groupDel(View v) {
		
		
		
		 AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
		 myAlertDialog.setMessage("Are you suer you whant to delete and leave this group?");
		 myAlertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
		     public void onClick(DialogInterface dialogInterface, int whichButton) {
		     
		    	 // The progress dialog stays up until onPostExecute dismisses it and leaves this
		    	 // screen through goMain.
		    	 dialog = ProgressDialog.show(GroupInfo.this, "", "Please wait...", true);
					new deleteGroups().execute();
		    	 
		     }});
		     
		 myAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { 
		     public void onClick(DialogInterface dialogInterface, int whichButton) {
		     
		     }});
		 
		 myAlertDialog.show();
		 
    
	
	}
	
	public void goMain()
	{
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // CLEAR CYCLE
		startActivity(intent);
	}
	
	
	/** DELETE AND LEAVE GROUP WORK **/
	public class deleteGroups extends AsyncTask<Void, String, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			// The initial capacity of 3 matches the three parameters sent: the credentials and the
			// group number.
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(3);
			nameValuePair.add(new BasicNameValuePair("userNum", _userNum));
			nameValuePair.add(new BasicNameValuePair("password", _password));
			nameValuePair.add(new BasicNameValuePair("groupNum", groupNum));

			xmlHttp xml1 = new xmlHttp();
			String txtFromWeb = xml1.getWeb("https://www.chat-app.example/messanger/api.v3/groups/group-delete.asp", nameValuePair);

			if (txtFromWeb.indexOf("Error:")>-1) {
				
			}
			
			// The group is removed locally whatever the server answered
			SQLiteDatabase db = SpellCheck.openDatabase();
			String mySql;	
			// Local rows are removed whatever the server answered. Messages and members are
			// matched on groupNum, and the group row on serverGroupNum, all using the same extra.
			mySql = "Delete from messages where groupNum = ?";
			db.execSQL(mySql, new Object[] { String.valueOf(groupNum) });
			 
			mySql = "Delete from groups_users where groupNum = ?";
			db.execSQL(mySql, new Object[] { String.valueOf(groupNum) });
			 
			mySql = "Delete from groups where serverGroupNum = ?";
			db.execSQL(mySql, new Object[] { String.valueOf(groupNum) });
			 
			db.close();
			
			return null;
		}

		@Override
		protected void onProgressUpdate(String... text) {
			
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// Runs on the UI thread. dialog was assigned in groupDel before execute, so it is set
			// by the time this runs.
			dialog.dismiss();
			// goMain uses CLEAR_TOP, so if MainActivity is already in the task, this screen and
			// anything above MainActivity are closed.
			goMain();
		}
	}
	/** DELETE AND LEAVE GROUP WORK **/
	
	
	public void goBack(View view){
		finish();
	}
	
	public void openEditPage() {
		// Passes the current non-empty groupNum, whereas GroupsCreateName opens the same screen
		// with an empty one.
		Intent intent = new Intent(this, GroupsCreateSelectPeople.class);
		intent.putExtra("groupNum", groupNum);
		intent.putExtra("groupName", groupName);
		startActivity(intent);
	}
	
	
	
	/** GET CONTACT LIST FUNCTION **/
	public void getContactList() {
		
		
		SQLiteDatabase db = SpellCheck.openDatabase();
				
			
		// The left join keeps members that have no mContacts entry, and ifnull then uses their
		// userNum as the name.
		String mysql  = "SELECT groups_users.userNum, ifnull(mContacts.name, groups_users.userNum) as name ";
		mysql += " FROM groups_users ";
		mysql += " left join mContacts on groups_users.userNum =  mContacts.userNum";
		mysql += " where groupNum = ?";
		
		Cursor c = db.rawQuery(mysql, new String[] { String.valueOf(groupNum) });

		if( c != null ) {			
			if(c.moveToFirst()){
				do{
					JSONObject jsTemp = new JSONObject();
					//set values into json object
					try {
						
						String userNum = c.getString(c.getColumnIndex("userNum"));
						
						// The user's own row is labelled "Me". Other names go through unSpell,
						// including the userNum fallback; for example, a member "123" with no
						// contact passes "123" to unSpell.
						if( userNum.equals(_userNum) ) {
							jsTemp.put("picFileName", "profile.jpg");
							jsTemp.put("userNum", userNum);
							jsTemp.put("name", "Me");
						} else {
							jsTemp.put("picFileName", "profile.jpg");
							jsTemp.put("userNum", userNum);
							jsTemp.put("name", SpellCheck.unSpell(c.getString(c.getColumnIndex("name"))));
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						SpellCheck.SendError(e);
					}
									
					// jsTemp is appended even when a put threw, so the array keeps one entry per
					// cursor row and positions still line up.
					jsonArray.put(jsTemp);
				}while(c.moveToNext());
			}
		}
		c.close();
		db.close();
				
		// jsonArray is never cleared here, so calling getContactList a second time would append
		// every member again.
		adapter = new VivzAdapter(this, jsonArray);
		
		// Binds the Adapter to the ListView
		list.setAdapter(adapter);		
	}
	/** GET CONTACT LIST FUNCTION **/

}
