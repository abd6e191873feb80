package com.prisatia.messenger.include;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisatia.messenger.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The list adapter of ContactList and GroupInfo: one single_row per item of the array they pass,
 * the item's "name" as title beside the round profile placeholder. The array is kept, not
 * copied, so rows the screen adds to it show after notifyDataSetChanged.
 */
public class VivzAdapter extends BaseAdapter {

	Context context;
	JSONArray jsonArray;
	Bitmap placeholder;

	public VivzAdapter(Context c, JSONArray json) {
		context = c;
		jsonArray = json;
		placeholder = SpellCheck.getRoundedShape(BitmapFactory.decodeResource(c.getResources(), R.drawable.profile));
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		// The screens read their own array by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.single_row, parent, false);
			// A contact row has no message counter.
			row.findViewById(R.id.txtCounter).setVisibility(View.GONE);
		}
		((ImageView) row.findViewById(R.id.imageView1)).setImageBitmap(placeholder);
		try {
			((TextView) row.findViewById(R.id.txtTitle)).setText(jsonArray.getJSONObject(position).getString("name"));
		} catch (JSONException e) {
			e.printStackTrace();
			SpellCheck.SendError(e);
		}
		return row;
	}
}
