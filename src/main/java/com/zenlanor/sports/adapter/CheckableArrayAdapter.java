/*
 * Shows string items as rows, passing each through an optional mapper before display and showing
 * the check image only on the row whose index equals the public selected position. New rows keep
 * their views in a tagged holder, so each row looks up its views once.
 */
package com.zenlanor.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.sports.totalscore.R;

/**
 * ArrayAdapter that shows a check icon next to the selected position.
 */
public final class CheckableArrayAdapter extends ArrayAdapter<String> {
    /**
     * Defaults to 0, so the first row shows the check until this is changed; it is read only when
     * a row is bound.
     */
    public int selectedPosition;
    public StringMapper formatter;

    final class ViewHolder {
        public TextView label;
        public ImageView check;
    }

    public CheckableArrayAdapter(Context context, String[] items) {
        super(context, R.layout.bi, items);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        String label = getItem(position);
        // With no mapper set, the item text is shown unchanged.
        if (null != formatter) {
            label = formatter.map(label);
        }
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.bi, null);
            holder.label = (TextView) convertView.findViewById(R.id.mn);
            holder.check = (ImageView) convertView.findViewById(R.id.mo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.label.setText(label);
        if (position == selectedPosition) {
            holder.check.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so labels stay aligned whether or
            // not a row is checked.
            holder.check.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
