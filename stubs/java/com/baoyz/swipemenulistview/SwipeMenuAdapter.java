// Stand-in for the swipe-menu list library (not served by the registry): only the members the app calls.
package com.baoyz.swipemenulistview;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import android.database.DataSetObserver;

/**
 * Wraps the list's adapter: each row is the wrapped row with its menu beside it, hidden until the
 * row is swiped to the left.
 */
public class SwipeMenuAdapter implements WrapperListAdapter {
    private final ListAdapter adapter;
    private final SwipeMenuListView listView;

    SwipeMenuAdapter(ListAdapter adapter, SwipeMenuListView listView) {
        this.adapter = adapter;
        this.listView = listView;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return adapter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        View content = adapter.getView(position, row == null ? null : row.getChildAt(0), parent);
        if (row == null || row.getChildAt(0) != content) {
            row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            LinearLayout menuView = new LinearLayout(parent.getContext());
            menuView.setVisibility(View.GONE);
            row.addView(menuView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        LinearLayout menuView = (LinearLayout) row.getChildAt(1);
        menuView.removeAllViews();
        menuView.setVisibility(View.GONE);
        if (listView.creator != null) {
            SwipeMenu menu = new SwipeMenu(parent.getContext());
            // Here the creator runs on every getView, so a recycled row gets its menu rebuilt; the
            // library calls it only when it first builds a row.
            listView.creator.create(menu);
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                LinearLayout button = new LinearLayout(parent.getContext());
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.background);
                ImageView icon = new ImageView(parent.getContext());
                icon.setImageResource(item.icon);
                button.addView(icon, item.iconSize != null ? item.iconSize : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                final int index = i;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu closes before the listener runs, and the listener's return
                        // value is ignored; the library closes the menu only when the listener
                        // returns false.
                        listView.closeMenu();
                        if (listView.listener != null) {
                            listView.listener.onMenuItemClick(position, index);
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        return row;
    }

    @Override public int getCount() { return adapter.getCount(); }
    @Override public Object getItem(int position) { return adapter.getItem(position); }
    @Override public long getItemId(int position) { return adapter.getItemId(position); }
    @Override public boolean hasStableIds() { return adapter.hasStableIds(); }
    @Override public int getItemViewType(int position) { return adapter.getItemViewType(position); }
    @Override public int getViewTypeCount() { return adapter.getViewTypeCount(); }
    @Override public boolean isEmpty() { return adapter.isEmpty(); }
    @Override public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
    @Override public boolean isEnabled(int position) { return adapter.isEnabled(position); }
    @Override public void registerDataSetObserver(DataSetObserver observer) { adapter.registerDataSetObserver(observer); }
    @Override public void unregisterDataSetObserver(DataSetObserver observer) { adapter.unregisterDataSetObserver(observer); }
}
