/*
 * Lets the user tick groups from one of three lists in the shared FilterHolder singleton, picked
 * by the "type" intent extra, and writes the ticked ids back into the matching selected set.
 * onCreate sorts the chosen list and gives it to a PlayerSelectAdapter shown in a grid. Item taps
 * and the bulk buttons change the checked flags on the adapter's items and ask the grid to redraw.
 * Confirming rebuilds the selected set and returns RESULT_OK; the back control returns
 * RESULT_CANCELED and leaves the set as it was.
 */
package com.zenlanor.sports.account;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zenlanor.sports.a.ItemGroup;
import com.zenlanor.sports.adapter.PlayerSelectAdapter;
import com.zenlanor.sports.common.FilterHolder;
import com.zenlanor.sports.totalscore.R;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class CategorySelectActivity extends BaseActivity implements View.OnClickListener {
    private GridView gridView;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_);

        gridView = (GridView)findViewById(R.id.i8);
        // The extra defaults to 0 when absent; only the values 1, 2 and 3 map to a list below.
        type = getIntent().getIntExtra("type", 0);

        FilterHolder filterHolder = FilterHolder.getInstance();
        List<ItemGroup> groups = null;
        if (type == 1)
            groups = filterHolder.firstGroups;
        else if (type == 2)
            groups = filterHolder.secondGroups;
        else if (type == 3)
            groups = filterHolder.thirdGroups;

        // Collections.sort reorders the FilterHolder list itself by ItemGroup's natural order, so
        // the shared list stays sorted after this screen closes.
        Collections.sort(groups);
        PlayerSelectAdapter adapter = new PlayerSelectAdapter(this, groups, (TextView)findViewById(R.id.ic));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                ItemGroup item = (ItemGroup)gridView.getItemAtPosition(position);
                // The flag is flipped on the item object; notifyDataSetChanged is what makes the
                // grid redraw the new check state.
                item.checked = !item.checked;
                ((PlayerSelectAdapter)gridView.getAdapter()).notifyDataSetChanged();
            }
        });

        ((PlayerSelectAdapter)gridView.getAdapter()).updateTotals();

        findViewById(R.id.i_).setOnClickListener(this);
        findViewById(R.id.ia).setOnClickListener(this);
        findViewById(R.id.ib).setOnClickListener(this);
        findViewById(R.id.i7).setOnClickListener(this);
        findViewById(R.id.cw).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // select all
            case R.id.i_:
                for (ItemGroup item : ((PlayerSelectAdapter)gridView.getAdapter()).items) {
                    item.checked = true;
                }

                ((PlayerSelectAdapter)gridView.getAdapter()).notifyDataSetChanged();
                break;

            // invert selection
            case R.id.ia:
                for (ItemGroup item : ((PlayerSelectAdapter)gridView.getAdapter()).items) {
                    item.checked = !item.checked;
                }

                ((PlayerSelectAdapter)gridView.getAdapter()).notifyDataSetChanged();
                break;

            // select only items with a positive count
            case R.id.ib:
                for (ItemGroup item : ((PlayerSelectAdapter)gridView.getAdapter()).items) {
                    // A count of zero or less unchecks the item, so this replaces the whole
                    // selection rather than adding to it.
                    item.checked = item.count > 0;
                }

                ((PlayerSelectAdapter)gridView.getAdapter()).notifyDataSetChanged();
                break;

            case R.id.i7:
                FilterHolder filterHolder = FilterHolder.getInstance();
                Set<Integer> selected = null;
                if (type == 1)
                    selected = filterHolder.firstSelected;
                else if (type == 2)
                    selected = filterHolder.secondSelected;
                else if (type == 3)
                    selected = filterHolder.thirdSelected;

                // Clearing first makes the set hold exactly the ids checked now, not a union with
                // an earlier selection.
                selected.clear();
                boolean allSelected = true;
                for (ItemGroup item : ((PlayerSelectAdapter)gridView.getAdapter()).items) {
                    if (item.checked)
                        selected.add(item.id);
                    else
                        allSelected = false;
                }

                // When every item is checked, the set is reduced to the single value -1 instead of
                // listing each id. For example, three groups all ticked store {-1}, while two of
                // three ticked store those two ids. An empty item list also leaves allSelected
                // true and stores {-1}.
                if (allSelected) {
                    selected.clear();
                    selected.add(-1);
                }

                setResult(RESULT_OK);
                finish();
                break;

            // back
            case R.id.cw:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}
