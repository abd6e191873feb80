/*
 * Collects the user's phone number and country code and starts SMS verification. Country data
 * comes from the tab-separated countries.tsv asset, with the name in column 1 and the dialing code
 * in column 2, and the country-lookup endpoint's reply pre-selects a row by column 0. Typing a
 * code updates the country button, and picking a country in SelectCountry fills in the code.
 * checkUser runs a background task that normalizes the number against the chosen row, resets local
 * user data and requests an SMS. On success it opens CodeVerify with the full number.
 */
package com.prisatia.messenger.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prisatia.messenger.R;
import com.prisatia.messenger.include.SpellCheck;
import com.prisatia.messenger.include.TopExceptionHandler;
import com.prisatia.messenger.include.dbTableUpdater;
import com.prisatia.messenger.include.xmlHttp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Newuser extends Activity {
	EditText txtPhone;
	EditText txtCode;
	ProgressDialog dialog;
	Button btnCountryName;
	String _userNum;
	String _phone;
	String _userFullName;
	String _password;
	ArrayList<String[]> countryList = new ArrayList<String[]>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newuser);
		// From here on, uncaught exceptions on threads without their own handler go to
		// TopExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(Newuser.this)); 
		txtPhone = (EditText) findViewById(R.id.txtPhone);
		txtCode = (EditText) findViewById(R.id.txtCode);
		btnCountryName = (Button) findViewById(R.id.btnCountry);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(txtPhone, InputMethodManager.SHOW_IMPLICIT);
		setTitle("Your Phone Number");
		txtPhone.setFocusable(true);
		txtPhone.requestFocus();
		try {			
			// Every line, header included, is kept as a raw array of its tab-separated fields. An
			// IOException is only logged and leaves countryList partly or fully empty.
			InputStream csvStream = getAssets().open("countries.tsv");  
			InputStreamReader csvStreamReader = new InputStreamReader(csvStream);			
		    BufferedReader br = new BufferedReader(csvStreamReader);
		    String line = "";
		    while ((line = br.readLine()) != null) {
		    	String[] RowData = line.split("\t");		       		       
		    	countryList.add(RowData);
		    }
		    br.close();
		} catch (IOException e) {
			Log.e("adsf",e.getMessage());
		}
		// Each edit to the code field looks up the country name again, so setting txtCode below
		// also updates the button.
		txtCode.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				getCountryByCode(s.toString());				
			}
		});
		
		xmlHttp xml1 = new xmlHttp();
		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(0);		
		// The country endpoint's reply is matched case-insensitively against column 0. On a match,
		// the code and country name are pre-filled; otherwise both fields keep their layout
		// values.
		String results = xml1.getWebAsyn("https://www.chat-backend.example/chat/api/countryApi.asp",nameValuePair);
		for (int i=0; i < countryList.size(); i++)
		{
			Locale.getDefault();
			if ((countryList.get(i)[0]).toLowerCase().equals((results).toLowerCase()))						 
			{			
				txtCode.setText(countryList.get(i)[2]);
				btnCountryName.setText(countryList.get(i)[1]);
				break;
			}
		}	
	}
	public void getCountyApiDone() {
		
	}
	/**
	 * Called with the name chosen in SelectCountry. The first case-insensitive match on column 1
	 * sets txtCode, whose watcher then sets the button text, and no match leaves the code
	 * unchanged.
	 */
	public void getCountryByName(String cName) {
		for (int i=0; i < countryList.size(); i++)
		{
			if ((countryList.get(i)[1]).toLowerCase().equals(cName.toLowerCase())) 
			{			
				txtCode.setText(countryList.get(i)[2]);					
				break;
			}
		}
		
	}
	
	public void getCountryByCode(String cCode) {
		// For a non-empty code, the button shows Error unless some row's column 2 matches. This
		// happens, for example, while a partly typed code matches no row yet.
		if (!cCode.equals("")) {
			btnCountryName.setText("Error");
			for (int i=0; i < countryList.size(); i++)
			{
				if ((countryList.get(i)[2]).toLowerCase().equals((cCode).toLowerCase()))
				{			
					btnCountryName.setText(countryList.get(i)[1]);							
					break;
				}
			}
		}
		else
		{			
			btnCountryName.setText("Please choose country");
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	
	@Override    
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  // Request code 0 is the one openCountryActivity uses, and the SelectedBook extra carries the
	  // chosen country name. A cancelled pick leaves both fields untouched.
	  switch (requestCode) { 
	    case 0: {
		      if (resultCode == RESULT_OK) {
		        // get String data from Intent
		    	  String name = data.getStringExtra("SelectedBook");
		    	  getCountryByName(name);
			  }
		  }
		  break; 
	    }
	}

	public void openCountryActivity(View view) {
		Intent countryIntent = new Intent();
        countryIntent.setClass(this, SelectCountry.class);
        startActivityForResult(countryIntent, 0);        
    }
	
	public void checkUser(View view) {
		dialog = ProgressDialog.show(this, "", 
                "Loading. Please wait...", true);
		new msgCheckLastVist().execute("");		
    }
	
	/**
	 * _phone, built by the background task, is passed as userNum, the extra CodeVerify reads.
	 */
	public void openCodeVerify() {
      Intent myIntent = new Intent(this,CodeVerify.class);
      myIntent.putExtra("userNum",_phone);
      startActivity(myIntent);
 	}
		
	/* Asynk Task */
	
	private class msgCheckLastVist extends AsyncTask<String, Void, String>{
		
		protected String doInBackground(String... urls) {
			String results="";
			String cCode = txtCode.getText().toString();
			// rowIndex holds the index of the matching row. Index 0 also means "not found", so the
			// file's first row never counts as a country.
			int rowIndex=0;
			for (int i=0; i < Newuser.this.countryList.size(); i++)
			{
				Locale.getDefault();
				if ((Newuser.this.countryList.get(i)[2].toLowerCase()).equals(cCode.toLowerCase()))
				{			
					rowIndex=i;
					break;
				}	
			}
			
			if (rowIndex!=0) {
				// From the matched row, columns 10 and 5 are patterns stripped from the start of
				// the number, and column 4 is a comma list whose first entry is a digit count.
				// Column 6 is a regex the remaining number must satisfy.
				String prefix = Newuser.this.countryList.get(rowIndex)[5];
				String phoneFormat = Newuser.this.countryList.get(rowIndex)[6];
				String[] phoneDigits = Newuser.this.countryList.get(rowIndex)[4].split(",");					
				String outter = Newuser.this.countryList.get(rowIndex)[10];			
				String orgNumStr = Newuser.this.txtPhone.getText().toString();			
				// Example: with code 44, a typed "+44 7700 900123" becomes 447700900123 once
				// non-digits are dropped. If columns 10 and 5 match nothing at the start and the
				// first count is 10, then 12 > 10, so the leading 44 is stripped and 7700900123
				// remains.
				String numStr = orgNumStr.replaceAll("\\D+","");
				numStr = numStr.replaceAll("^" + outter, "");
				numStr = numStr.replaceAll("^" + prefix, "");									
				// Quotes are removed before parsing, so a quoted count is read as a plain integer.
				phoneDigits[0] = phoneDigits[0].replace("\"", "");			
				// The country code is stripped only when the number is longer than the first digit
				// count, so a local number that happens to start with the code keeps those digits.
				if (numStr.length()>Integer.parseInt(phoneDigits[0])){					 
				 	  numStr = numStr.replaceAll("^" + cCode, "");				 
				}
				// The result is exactly OK only when the regex turns the whole remaining number
				// into that single replacement, as a ten-digit pattern does on a ten-digit number.
				// A partial match leaves other digits around OK, which fails the check.
				String isMobile = numStr.replaceAll(phoneFormat, "OK");												
				if (isMobile.equals("OK"))
				{					
					Newuser.this._userNum = null;
					// _phone is the country code followed by the national number with no
					// separators, for example 447700900123.
					Newuser.this._phone = cCode + numStr;
					SQLiteDatabase db = Newuser.this.openOrCreateDatabase("sugmeDB", Context.MODE_PRIVATE, null);
					// Any userInfo from a previous registration is dropped before dbTableUpdater
					// runs its table checks and before the SMS request is sent.
					String mySql = "drop TABLE if exists userInfo";
					db.execSQL(mySql);
					db.close(); 
					dbTableUpdater sqlChecker = new dbTableUpdater(Newuser.this);
					sqlChecker.startTableChecking();
					
					xmlHttp xml1 = new xmlHttp();
					ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2); 
					nameValuePair.add(new BasicNameValuePair("userPhoneNumber", Newuser.this._phone));
					nameValuePair.add(new BasicNameValuePair("device","android"));							
					results = xml1.getWeb("https://www.chat-backend.example/chat/api.v3/users/user-verify-smsStart.asp",nameValuePair);
					Log.i("xml", results);
					// Any server text containing Error collapses to the generic Error message, and
					// any other reply counts as success.
					if (results.indexOf("Error")>-1) {
						results = "Error";			
					}	
					else {
						results = "";
					}
				}
				else
				{
					results = "The phone number you enter is too short/long for the country.";
				}
			}
			else
			{
				results = "Error Country";
			}
			
			return results;
		}
		 
		protected void onPostExecute(String errMsg) {		
			Newuser.this.dialog.dismiss();
			// Only success moves on. For any other result the dialog closes, the error is shown
			// and the user stays on this screen.
			if (errMsg.equals("")) {
				Newuser.this.openCodeVerify();
			} else {
				Toast.makeText(Newuser.this, errMsg, Toast.LENGTH_LONG).show();
			}
		}
	}
}
