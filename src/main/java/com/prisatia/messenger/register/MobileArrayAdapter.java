/*
 * Shows each two-element String array as a list row, with the first element as the name and the
 * second as the code. SelectCountry uses it for both the full and the filtered country lists.
 */
package com.prisatia.messenger.register;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prisatia.messenger.R;

import java.util.ArrayList;

public class MobileArrayAdapter extends ArrayAdapter<String[]> {
	  private final Context context;
	  private final ArrayList<String[]> cNames;

	  public MobileArrayAdapter(Context context, ArrayList<String[]> cNames) {
	    super(context, R.layout.simplerow, cNames);
	    this.context = context;
	    this.cNames = cNames;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    LayoutInflater inflater = (LayoutInflater) context
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View rowView = inflater.inflate(R.layout.simplerow, parent, false);
	    TextView textView = (TextView) rowView.findViewById(R.id.txtName);
	    TextView txtCode = (TextView) rowView.findViewById(R.id.txtCode);
	    textView.setText(cNames.get(position)[0]);
	    txtCode.setText(cNames.get(position)[1]);
	    
	    return rowView;
	  }
	}
