/*
 * Finishes phone registration. It shows the number passed in through the userNum extra, and the
 * user types the code they received. A background task then posts the number and code to the
 * verify-finish endpoint. When the reply carries a number and a password, both are stored in the
 * local userInfo table, group and contact syncs run, and the user is sent to MainActivity. Any
 * other reply is shown in an alert, and the progress dialog opened by finishVerify stays up until
 * onPostExecute dismisses it.
 */
package com.prisatia.messenger.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisatia.messenger.MainActivity;
import com.prisatia.messenger.R;
import com.prisatia.messenger.include.xmlHttp;
import com.prisatia.messenger.services.downloadTask;
import com.prisatia.messenger.services.msgUpDown;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CodeVerify extends Activity {
	TextView txtPhone;
	EditText txtCode;
	ProgressDialog dialog;
	String _userNum;
	String _userFullName;
	String _password; 
	ArrayList<String[]> countryList = new ArrayList<String[]>();	
	@Override	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code_verify);
		
		txtCode =(EditText) findViewById(R.id.txtCode);
	
		txtPhone =(TextView) findViewById(R.id.txtPhone);
		
		setTitle("Edit Number");
		
		Intent starterIntent = getIntent();
		Bundle dataBundle = starterIntent.getExtras();
		// Expects the starting intent to carry a userNum extra. The value is shown in txtPhone and
		// is later replaced by the number the server returns.
		_userNum = dataBundle.getString("userNum");
	    
		txtPhone.setText(_userNum);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	public void goBack(View v){
		finish();
	}
	
	public void finishVerify(View view) {
		dialog = ProgressDialog.show(this, "", 
                "Loading. Please wait...", true);
		new msgCheckLastVist().execute("");		
    }
	
	/**
	 * Resets msgUpDown.forceGroupSync before opening MainActivity. FLAG_ACTIVITY_CLEAR_TOP closes
	 * any activities above an existing MainActivity in the task, so the registration screens
	 * stacked on it do not remain.
	 */
	public void startChat(){
	  msgUpDown.forceGroupSync = 0;
      Intent myIntent = new Intent(this,MainActivity.class);
      myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(myIntent);
 	}
	/* Asynk Task */
	
	private class msgCheckLastVist extends AsyncTask<String, Void, String>{
					
		protected String doInBackground(String... urls) {
			String cCode = txtCode.getText().toString();
			
			xmlHttp xml1 = new xmlHttp();
			ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2); 
			nameValuePair.add(new BasicNameValuePair("userPhone", CodeVerify.this._userNum));
			nameValuePair.add(new BasicNameValuePair("serial",cCode));
			String results = xml1.getWeb("https://www.chat-backend.example/chat/api.v3/users/user-verify-smsFinish.asp",nameValuePair);
			// Server fields are split on the character with code 1.
			String separator = Character.toString ((char) 1);
			// Any reply containing Error is passed through unchanged and becomes the alert text.
			if (results.indexOf("Error")>-1) {
				 return results;	
			}
			// An empty reply holds no number or password either.
			if (results.equals("")) {
				 return "Error: @@";
			}
			// A non-empty reply without the separator falls through and is returned as is, so
			// onPostExecute shows it as an error.
			if (results.indexOf(separator)!=-1) {
				// Limit -1 keeps trailing empty fields. A reply of a number, the separator and
				// nothing else splits into two elements with an empty password, which the check
				// below turns into an error instead of an index failure on allTds[1].
				String[] allTds = results.split(separator, -1);
				CodeVerify.this._userNum = allTds[0];
				CodeVerify.this._password = allTds[1];
				if (CodeVerify.this._userNum.equals("") || CodeVerify.this._password.equals("")) {
					results = "Error: @@";
				}
				else
				{
					// The pair is stored with bound arguments in the app's private sugmeDB. Group
					// and contact syncs then run on this background thread before success is
					// reported.
					SQLiteDatabase db = getApplication().openOrCreateDatabase("sugmeDB", MODE_PRIVATE, null);
					String mySql = "insert into userInfo (userNum, password) values (?,?)";
					db.execSQL(mySql, new Object[]{CodeVerify.this._userNum, CodeVerify.this._password});
					db.close();
					downloadTask dTask = new downloadTask(CodeVerify.this);
					dTask.groupSync(); 
					dTask.syncContancts("");
					results = "";
				}
				
			}
			 return results;	
		}	
		   	   
		/**
		 * An empty string means success. Anything else is shown verbatim in an alert, and the user
		 * stays on this screen to retry.
		 */
		protected void onPostExecute(String msg) {
			dialog.dismiss();
			if (msg.equals("")) {
				String msgBox = "Congratulations you have been successfully registered!!! Yehh";
				AlertDialog.Builder msgAlert = new AlertDialog.Builder(CodeVerify.this);
				msgAlert.setMessage(msgBox)
				       .setTitle("Congratulations!")					      
				       .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int whichButton){
			            	   startChat();         			               
			               }
			              
				       }).show();
				startChat();
			}
			else {
				new AlertDialog.Builder(CodeVerify.this).setMessage(msg).setNeutralButton("Ok", null).show();
			}
		}
	}
}
