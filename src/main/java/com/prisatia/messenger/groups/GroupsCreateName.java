/*
 * Asks for a group name as the first step of creating a group. When the name is not empty, it
 * opens GroupsCreateSelectPeople with an empty groupNum and the typed name. The options menu is
 * enabled but nothing is inflated into it.
 */
package com.prisatia.messenger.groups;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.prisatia.messenger.R;
import com.prisatia.messenger.include.TopExceptionHandler;

public class GroupsCreateName extends Activity {
	
	public static final String EXTRA_MESSAGE = "com.example.messanger.MESSAGEE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groups_create_name);
		/** CALLING Android Exception Handler **/
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
		
		setTitle("New Group Chat");
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		return true;
	}
	
	
	public void goBack(View view) {
		 finish();
	 }
	

	public void openContactList(View view) {
		// only continue if a group name was entered
		
		EditText et = (EditText) findViewById(R.id.txtGroupName);
		
		// Only the exact empty string is rejected, so a name of a single space " " passes and is
		// sent as is.
		if( !et.getText().toString().equals("") ) {
			
			Intent intent = new Intent(this, GroupsCreateSelectPeople.class);
			// The empty groupNum distinguishes a new group from GroupInfo's add-people path, which
			// passes the existing number.
			intent.putExtra("groupNum", "");
			intent.putExtra("groupName", et.getText().toString());
			startActivity(intent);
			
		}
		
	}

}
