/*
 * Lets the user pick a country from the countries.tsv asset and returns its name to the caller.
 * After the header row is skipped, each line is reduced to its name and code columns and shown
 * through MobileArrayAdapter. Typing in the search box rebuilds the list from the rows whose name
 * contains the text. A tap finishes with RESULT_OK and the chosen name in the SelectedBook extra.
 */
package com.prisatia.messenger.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.prisatia.messenger.R;
import com.prisatia.messenger.include.TopExceptionHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SelectCountry extends Activity {
	private ListView mainListView ;
	EditText inputSearch;
	private ArrayAdapter<String[]> listAdapter ;
	ArrayList<String[]> countryList = new ArrayList<String[]>();

	 @Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
		setContentView(R.layout.activity_selectcountry);
		this.mainListView = (ListView) findViewById( R.id.mainListView );
		this.inputSearch = (EditText) findViewById( R.id.inputSearch );
		setTitle("Select Country");
		try {			
			InputStream csvStream = getAssets().open("countries.tsv");  
			InputStreamReader csvStreamReader = new InputStreamReader(csvStream);
		    BufferedReader br = new BufferedReader(csvStreamReader);
		    String line = br.readLine(); // the header row
		    while ((line = br.readLine()) != null) {
		    	// Columns 1 and 2 hold the name and code, the same columns that Newuser matches in
		    	// getCountryByName and getCountryByCode.
		    	String[] RowData = line.split("\t");		       
		    	String[] tmpCountry = { RowData[1], RowData[2] };		        
		    	this.countryList.add(tmpCountry);		        
		    }
		    br.close();
		} catch (IOException e) {
			Log.e("xml",e.getMessage());
		}
		
		this.listAdapter = new MobileArrayAdapter(this, this.countryList);	
		
		this.mainListView.setAdapter( this.listAdapter );

		this.mainListView.setTextFilterEnabled(true);
		
		this.mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int i, long id) {
				// The item comes from whichever adapter is currently set, so after filtering, the
				// tap position indexes the filtered list rather than countryList.
				Object o = mainListView.getAdapter().getItem(i);
				String[] selectedValue = (String[]) o;
				Intent returnIntent = new Intent();
				returnIntent.putExtra("SelectedBook",selectedValue[0]);
				setResult(RESULT_OK,returnIntent);
				finish();
			}
		});

		
		this.inputSearch.addTextChangedListener(new TextWatcher() {
			
			@Override 
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				// When user changed the Text
									
				ArrayList<String[]> tempList = new ArrayList<String[]>();
				// Each change runs a case-insensitive substring match on the name, always over the
				// full countryList. Empty text matches every row, since indexOf of an empty string
				// is 0, and a new adapter replaces the old one each time.
				for (int i=0; i < countryList.size(); i++)
				{				 
					if ((countryList.get(i)[0].toLowerCase()).indexOf( cs.toString().toLowerCase() ) > -1)						 
					{
						tempList.add(countryList.get(i));			
					}
				}
				listAdapter = new MobileArrayAdapter(SelectCountry.this, tempList);						
				mainListView.setAdapter( listAdapter );
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}					
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
