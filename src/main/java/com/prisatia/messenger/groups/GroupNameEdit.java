/*
 * Renames a group. onCreate takes the groupNum and groupName extras, then getGroupInfo replaces
 * the name with the decoded one from the local groups table and shows it. createGroup reads the
 * edited text, shows a progress dialog and starts syncGroups, which loads the credentials and
 * posts the new name to the server in the background. onPostExecute parses the JSON reply; only on
 * status "OK" does it write the name to the local table and close the screen. Otherwise it shows
 * the status, or the raw reply, in an alert.
 */
package com.prisatia.messenger.groups;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.prisatia.messenger.R;
import com.prisatia.messenger.include.SpellCheck;
import com.prisatia.messenger.include.xmlHttp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GroupNameEdit extends Activity {

	String groupName = "";
	String groupNum =  "";
	String _userNum = "";
	String _password = "";
	 
	
	ProgressDialog dialog;
	AlertDialog alertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_name_edit);
		
		groupNum = getIntent().getExtras().getString("groupNum");
		// This value is overwritten by getGroupInfo when the local groups table has a row for
		// groupNum.
		groupName = getIntent().getExtras().getString("groupName");
		
		getGroupInfo();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.group_name_edit, menu);
		return true;
	}
	
	 /**
	  * The no-argument overload is called from code (onPostExecute). The View overload serves as a
	  * layout click handler.
	  */
	 public void goBack(){ 		
 		finish();
 	}
	 
	 
	 public void goBack(View view) {
		 finish();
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
	 
	public void getGroupInfo() {
		SQLiteDatabase db = SpellCheck.openDatabase();
		
		//get group info
		String mysql = "SELECT name FROM groups where serverGroupNum = ? limit 1";
		Cursor c = db.rawQuery(mysql, new String[] { String.valueOf(groupNum) });
			
		if (c != null && c.moveToFirst()){
			// The name is decoded with unSpell before it is stored in groupName and shown.
			groupName = SpellCheck.unSpell(c.getString(c.getColumnIndex("name")));
				
			// Set Group Name on top
			TextView txtGroupName = (TextView)findViewById(R.id.txtGroupName);
			txtGroupName.setText(groupName);
			
		}
		c.close();
		db.close();
	}
	
	
	public void  groupNameUpdate() {	
		 SQLiteDatabase db = SpellCheck.openDatabase();
		 String mySql;
		 mySql = "update groups set name  = ? where serverGroupNum = ?";
		 // Writes groupName exactly as createGroup read it from the text field.
		 db.execSQL(mySql, new Object[] { String.valueOf(groupName), String.valueOf(groupNum) });
		 db.close();
	 }
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	        // action_settings is consumed without any further action.
	        case R.id.action_settings:
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	
	
	public void createGroup(View view) {
		dialog = ProgressDialog.show(this, "", "Please wait...", true);

			TextView txtGroupName = (TextView)findViewById(R.id.txtGroupName);
			// The text is read here on the UI thread, before the task starts, because
			// doInBackground sends the groupName field.
			groupName = txtGroupName.getText().toString();
			
			new syncGroups().execute();
			
	}
	
	public class syncGroups extends AsyncTask<Void, String, String> {
		
		@Override
		protected String doInBackground(Void... params) {
			
			// getUserInfo runs on the background thread, so the userInfo query stays off the UI
			// thread.
			getUserInfo();
			
			String txtFromWeb = "";
			xmlHttp xml1 = new xmlHttp();
			
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
			nameValuePair.add(new BasicNameValuePair("userNum", _userNum ));
			nameValuePair.add(new BasicNameValuePair("password",  _password ));
			nameValuePair.add(new BasicNameValuePair("groupName", groupName ));
			nameValuePair.add(new BasicNameValuePair("groupNum", groupNum ));
			
			
			txtFromWeb = xml1.getWeb("https://www.chat-app.example/messanger/api.v3/groups/group-nameChange.asp", nameValuePair);
			return txtFromWeb;
		}


		
		@Override
		protected void onProgressUpdate(String... text) {
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				// The reply must be a JSON object with a "status" key. A non-JSON reply or a
				// missing key throws and falls through to the catch block, which shows the raw
				// reply.
				JSONObject json = new JSONObject(result);
				String jsonStatus = json.getString("status");					
				
				if (jsonStatus.equals("OK")) {
					// The local table is changed only after the server answers "OK", so a failed
					// rename leaves the stored name as it was.
					groupNameUpdate();
					dialog.dismiss();
					goBack();
				} else {
					
					dialog.dismiss();
					
					
					alertDialog = new AlertDialog.Builder(GroupNameEdit.this)
					.setMessage(jsonStatus)			      
				    .setTitle("Error! Group Name not saved")					   					    
				    .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {
				             
				           // alertDialog is reassigned for each error, so cancel closes the most
				           // recently shown alert.
				           alertDialog.cancel();
				        }
				      })
				   .show();
				}
				
			} catch (Exception e) {
				
				dialog.dismiss();
				
				alertDialog = new AlertDialog.Builder(GroupNameEdit.this)
							.setMessage(result)			      
						    .setTitle("Error! Group Name not saved")					   					    
						    .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int whichButton) {
						             
						           alertDialog.cancel();
						        }
						      })
						   .show();
				
				e.printStackTrace();
				SpellCheck.SendError(e);
			}
				
			
		}		
		
	}

}
