/*
 * Shows the "name" field of each JSONObject in a JSONArray as a one-line text row. getView fetches
 * the element through getItem and recycles rows through a NameViewHolder kept in the view's tag.
 */
package com.zenlanor.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlanor.sports.totalscore.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonNameAdapter extends BaseAdapter {

	private JSONArray items = null;
	private Context context;

	public JsonNameAdapter(Context context, JSONArray items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public final int getCount() {
		// The row count follows the array length directly, so the array passed in must be
		// non-null.
		return items.length();
	}

	@Override
	public final Object getItem(int position) {
		// Returns null when the JSON lookup throws; the exception is only printed.
		Object obj = null;
		try {
			obj = items.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public final long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		NameViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.b_,
					null);
			holder = new NameViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.lg);
			convertView.setTag(holder);
		} else {
			holder = (NameViewHolder) convertView.getTag();
		}
		JSONObject jo = (JSONObject) getItem(position);
		// A missing "name" key, or a null element from a failed getItem, throws inside this try,
		// and the row then shows "Error" instead.
		try {
			holder.nameView.setText(jo.getString("name"));
		} catch (Exception e) {
			holder.nameView.setText("Error");
		}
		
		return convertView;
	}

	public final class NameViewHolder {
		public TextView nameView;
	}
}
