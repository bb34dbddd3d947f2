/*
 * Renders each MatchEvent as one list row showing its text and an icon chosen from the event's
 * type, kind, half and home flag. New rows are inflated once, and their child views are cached in
 * an EventViewHolder stored in the row's tag. Recycled rows reuse that holder and only have their
 * text, background and icon rebound.
 */
package com.zenlanor.sports.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.sports.a.MatchEvent;
import com.zenlanor.sports.totalscore.R;

import java.util.List;

public final class EventListAdapter extends ArrayAdapter<MatchEvent> {

	/**
	 * Layout inflated for new rows; it is the same layout the constructor hands to the superclass.
	 */
	int layoutId = R.layout.cp;

	public EventListAdapter(Context context, List<MatchEvent> items) {
		super(context, R.layout.cp, items);
	}

	@Override
	public final View getView(final int position, View convertView,
			ViewGroup parent) {

		MatchEvent item = getItem(position);

		EventViewHolder holder;
		// Only a fresh row pays for inflation and findViewById; a recycled row brings its holder
		// back through the tag set below.
		if (convertView == null) {
			holder = new EventViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(layoutId,
					null);
			holder.title = (TextView) convertView.findViewById(R.id.ts);
			holder.icon = (ImageView) convertView.findViewById(R.id.tr);
			convertView.setTag(holder);
		} else {
			holder = (EventViewHolder) convertView.getTag();
		}

		holder.title.setText(item.text);

		// Odd positions are tinted and even ones white, so rows alternate (position 3 is tinted, 4
		// is white); both branches set a color because a recycled view keeps its previous
		// background.
		if (position % 2 == 1) {
			convertView.setBackgroundColor(Color.parseColor("#ffebeeef"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("white"));
		}

		int imageId;
		// Set the icon
		if (item.type.equals("1")) {
			if (item.kind.equals("goal")) {
				imageId = item.home ? R.drawable.h7
						: R.drawable.h6;
			} else if (item.kind.equals("corner")) {
				imageId = item.home ? R.drawable.h4
						: R.drawable.h3;
			} else if (item.kind.equals("yellow_card")) {
				imageId = R.drawable.hf;
			} else {
				imageId = R.drawable.he;
			}
		} else if (item.type.equals("2")) {
			imageId = R.drawable.hb;
		} else if (item.type.equals("3")) {
			imageId = R.drawable.he;
		} else if (item.type.equals("4")) {
			// Half
			if (item.half.equals("First")) {
				// First
				imageId = R.drawable.h8;
			} else if (item.half.equals("Second")) {
				// Second
				imageId = R.drawable.h5;
			} else {
				imageId = R.drawable.he;
			}
		} else if (item.type.equals("6")) {
			imageId = R.drawable.h_;
		} else {
			imageId = R.drawable.he;
		}
		holder.icon.setImageResource(imageId);

		return convertView;
	}

	/**
	 * Caches the row's text and icon views so getView skips repeated lookups.
	 */
	final class EventViewHolder {
		public TextView title;
		public ImageView icon;
	}
}
