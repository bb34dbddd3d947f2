/*
 * Shows ItemCatalog.items in a vertical RecyclerView and hands the adapter the host activity as
 * its listener. The listener is taken in onAttach and cleared in onDetach, so the adapter built in
 * onCreateView gets the host attached at that time.
 */
package com.zenlanor.sports.match;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlanor.sports.adapter.RecyclerItemAdapter;
import com.zenlanor.sports.content.ItemCatalog;
import com.zenlanor.sports.totalscore.R;

/**
 * Lists the item catalog; the host activity must implement OnItemInteractionListener.
 */
public final class ItemListFragment extends Fragment {

    private OnItemInteractionListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the fragment is attached to a host that does not
        // implement OnItemInteractionListener.
        listener = (OnItemInteractionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.b8, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.item_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new RecyclerItemAdapter(ItemCatalog.items, listener));
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host activity once the fragment is detached.
        listener = null;
    }

    public interface OnItemInteractionListener {
    }
}
