/*
 * Lists ItemGroup entries, each shown as a name and a checkbox, and keeps an external TextView
 * showing the overall and checked counts. notifyDataSetChanged is overridden so that every refresh
 * also recomputes those totals; code that changes item.checked must call it for the totals to
 * follow. The checkbox only displays item.checked, and nothing here writes a checkbox change back
 * to the item.
 */
package com.zenlanor.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenlanor.sports.MyApplication;
import com.zenlanor.sports.a.ItemGroup;
import com.zenlanor.sports.totalscore.R;

import java.util.List;

public final class PlayerSelectAdapter extends BaseAdapter {

	/**
	 * Public so callers can change entries in place before calling notifyDataSetChanged.
	 */
	public List<ItemGroup> items;
	private TextView totalView;
	private Context context;

	public PlayerSelectAdapter(Context context, List<ItemGroup> items,
			TextView totalView) {
		this.context = context;
		this.items = items;
		this.totalView = totalView;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		PlayerViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.bu,
					null);
			holder = new PlayerViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.r4);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.r3);
			convertView.setTag(holder);
		} else {
			holder = (PlayerViewHolder) convertView.getTag();
		}
		ItemGroup item = (ItemGroup) getItem(position);
		holder.label.setText(item.name);
		// Set on every bind so a recycled checkbox never keeps another row's state.
		holder.checkBox.setChecked(item.checked);
		return convertView;
	}

	@Override
	public final void notifyDataSetChanged() {
		// The superclass refresh runs first, then the totals text is rebuilt.
		super.notifyDataSetChanged();
		updateTotals();
	}

	/**
	 * Written only by updateTotals.
	 */
	private int checkedTotal = 0;
	private int uncheckedTotal = 0;

	/**
	 * Adds each group's count to the checked or unchecked sum, then formats R.string.by with the
	 * overall sum and the checked sum. Example: a checked group of 3 and an unchecked group of 2
	 * give the arguments 5 and 3; an empty list gives 0 and 0.
	 */
	public final void updateTotals() {
		checkedTotal = 0;
		uncheckedTotal = 0;
		for (ItemGroup item : items) {
			if (item.checked) {
				// checked
				checkedTotal += item.count;
			} else {
				uncheckedTotal += item.count;
			}
		}
		String total = MyApplication.getContext().getString(R.string.by,
				checkedTotal + uncheckedTotal, checkedTotal);
		totalView.setText(total);
	}

	public final class PlayerViewHolder {
		public TextView label;
		public CheckBox checkBox;
	}
}
