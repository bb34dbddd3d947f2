/*
 * Binds a list of catalog items to recycler rows, showing each item's id as the title and its name
 * as the subtitle. The list is kept by reference, and the count and rows read it live, so changes
 * to it appear only once the adapter is notified. Each holder keeps a reference to the item it is
 * currently bound to, and the click handler reads that field.
 */
package com.zenlanor.sports.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlanor.sports.content.ItemCatalog;
import com.zenlanor.sports.match.ItemListFragment;
import com.zenlanor.sports.totalscore.R;

import java.util.List;

public final class RecyclerItemAdapter extends RecyclerView.Adapter {
    private final List<ItemCatalog.Item> items;
    final ItemListFragment.OnItemInteractionListener listener;

    public RecyclerItemAdapter(List<ItemCatalog.Item> pItems, ItemListFragment.OnItemInteractionListener pListener) {
        items = pItems;
        listener = pListener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row use the parent's layout params
        // without being added to it twice.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.b7, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter receives is created by
        // onCreateViewHolder above.
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        itemHolder.item = items.get(position);
        itemHolder.titleView.setText(items.get(position).id);
        itemHolder.subtitleView.setText(items.get(position).name);

        // A new click handler is attached on every bind; it reads the holder's item at click time,
        // which this bind has just set.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    ItemCatalog.Item item = itemHolder.item;
                }
            }
        });
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemCatalog.Item item;
        public final View itemView;
        public final TextView titleView;
        public final TextView subtitleView;

        public ItemViewHolder(View view) {
            super(view);
            itemView = view;
            titleView = (TextView) view.findViewById(R.id.l9);
            subtitleView = (TextView) view.findViewById(R.id.l_);
        }

        @Override
        public final String toString() {
            // Adds the subtitle in quotes to the default holder description, for example "...
            // 'Name'".
            return super.toString() + " '" + subtitleView.getText() + "'";
        }
    }
}
