/*
 * Shows each object in a JSON array as a one-line row holding that object's "name" string. The row
 * count comes straight from the array length. Any JSONException is printed and swallowed, so
 * getItem then returns null. A failed row shows the layout's default text, or the previous text if
 * the row was recycled.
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

public final class JsonArrayAdapter extends BaseAdapter {
    private JSONArray items;
    private Context context;

    final class JsonViewHolder {
        public TextView label;
    }

    public JsonArrayAdapter(JSONArray array, Context pContext) {
        items = array;
        context = pContext;
    }

    @Override
    public final int getCount() {
        return items.length();
    }

    @Override
    public final Object getItem(int i) {
        Object item = null;
        try {
            item = items.get(i);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public final long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        JsonViewHolder jsonViewHolder;
        if (null == view) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.bh, null);
            jsonViewHolder = new JsonViewHolder();
            jsonViewHolder.label = (TextView) view.findViewById(R.id.mn);
            view.setTag(jsonViewHolder);
        } else {
            jsonViewHolder = (JsonViewHolder) view.getTag();
        }
        try {
            // This throws if element i is not an object or has no "name", and the catch below then
            // leaves the label untouched.
            JSONObject jsonObject = items.getJSONObject(i);
            jsonViewHolder.label.setText(jsonObject.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }
}
