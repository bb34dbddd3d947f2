/*
 * Shows a paged list of finished matches, with the same swipe actions on each row for editing
 * remarks and toggling a like, plus a button that opens TipsWebActivity. onCreateView wires up the
 * list and the pull-to-refresh frame and loads page 1; scrolling to the bottom requests the next
 * page, and a pull restarts at page 1. Requests run as MatchListTask instances that are not kept
 * in a field and report back through showLoading and showResults, which replace the adapter on
 * page 1 and append otherwise. The fields loading, pageIndex and pageCount are shared by the
 * scroll listener, loadMatches and showResults.
 */
package com.zenlanor.sports.match;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zenlanor.sports.a.Match;
import com.zenlanor.sports.account.MatchDetailActivity;
import com.zenlanor.sports.account.TipsWebActivity;
import com.zenlanor.sports.adapter.MatchListAdapter;
import com.zenlanor.sports.common.ItemCache;
import com.zenlanor.sports.network.HttpIntentService;
import com.zenlanor.sports.network.MatchListCallback;
import com.zenlanor.sports.network.MatchListTask;
import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.util.MatchFilter;
import com.zenlanor.sports.util.UrlBuilder;
import com.zenlanor.sports.view.PullUpLoadListViewFooter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the tips button, as the result callback for MatchListTask
 * and as the refresh handler.
 */
public final class MatchListFragment2 extends Fragment implements View.OnClickListener, MatchListCallback, PtrHandler {
    private View rootView;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Replaced on each page-1 result and appended to on later pages; it stays null until the first
     * successful result.
     */
    private MatchListAdapter adapter;
    public MatchListFragment2() {
    }

    public static MatchListFragment2 newInstance() {
        MatchListFragment2 fragment = new MatchListFragment2();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bf, container, false);

        listView = (SwipeMenuListView) rootView.findViewById(R.id.dg);
        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "edit" item
                SwipeMenuItem remarksItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                // set item background
                remarksItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
                // set item width
                remarksItem.setWidth((int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 90, getResources()
                                .getDisplayMetrics()));
                // set a icon
                remarksItem.setIcon(R.drawable.b4);
                remarksItem.iconSize = new ViewGroup.LayoutParams(48, 48);
                // add to menu
                menu.addMenuItem(remarksItem);

                // create "like" item
                SwipeMenuItem likeItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                likeItem.setBackground(new ColorDrawable(Color.parseColor("#ff9d00")));
                // set item width
                likeItem.setWidth((int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 90,
                        getResources().getDisplayMetrics()));
                // set a icon
                likeItem.setIcon(R.drawable.b6);
                likeItem.iconSize = new ViewGroup.LayoutParams(48, 48);
                // add to menu
                menu.addMenuItem(likeItem);
            }
        };

        // set creator
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, int index) {
                final Match itemAtPosition = (Match) listView.getItemAtPosition(position);
                switch (index) {
                    case 0:
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.eh);
                        // Get the layout inflater
                        LayoutInflater inflater = getActivity().getLayoutInflater();

                        // Inflate and set the layout for the dialog
                        // Pass null as the parent view because its going in the dialog layout
                        View contentView = inflater.inflate(R.layout.b5, null);
                        final EditText text = (EditText) contentView.findViewById(R.id.l8);
                        // The field starts out holding the match's current remarks, so the dialog
                        // edits the existing text.
                        text.setText(itemAtPosition.getRemarks());
                        builder.setView(contentView)
                                // Add action buttons
                                .setPositiveButton(R.string.bn, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        final String val = text.getText().toString();
                                        // The model is changed and the list redrawn before the
                                        // POST is sent, so the new text shows at once; the request
                                        // body holds only the remarks key.
                                        itemAtPosition.remarks = val;

                                        adapter.notifyDataSetChanged();

                                        // HttpIntentService receives the request as url, method
                                        // and data extras; nothing here reads its reply.
                                        Intent intentService = new Intent(getContext(), HttpIntentService.class);
                                        intentService.putExtra("url", UrlBuilder.buildRemarksUrl(itemAtPosition.id));
                                        intentService.putExtra("method", "POST");

                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("remarks", val);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        intentService.putExtra("data", jsonObject.toString());
                                        getActivity().startService(intentService);
                                    }
                                })
                                .setNegativeButton(R.string.bm, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // User cancelled the dialog
                                    }
                                });
                        builder.create().show();
                        break;
                    case 1:
                        // The like code is read before toggleLike, so the URL carries the state
                        // from before the tap, while the row is redrawn with the toggled state
                        // straight away.
                        final String likeCode = itemAtPosition.getLikeCode();
                        itemAtPosition.toggleLike();
                        adapter.notifyDataSetChanged();

                        Intent intentService = new Intent(getContext(), HttpIntentService.class);
                        intentService.putExtra("url", UrlBuilder.buildLikeUrl(itemAtPosition.id, likeCode));
                        intentService.putExtra("method", "GET");
                        getActivity().startService(intentService);
                        break;
                }
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Match itemAtPosition = (Match) listView.getItemAtPosition(position);
                // placeholder rows (row type 51) do not open the detail screen
                if (itemAtPosition != null && itemAtPosition.rowType != 51) {
                    // The match object goes into ItemCache under its id, and only the id goes into
                    // the Intent, so the detail screen gets the object through that cache key.
                    ItemCache.getInstance().put(itemAtPosition.id, itemAtPosition);
                    Intent intent = new Intent(getActivity(), MatchDetailActivity.class);
                    intent.putExtra("match_id", itemAtPosition.id);
                    startActivity(intent);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last row is on screen; for example 0 + 10 == 10 when all ten rows
                // fit. Once the footer has been added, it is counted in totalItemCount too.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount && !loading) {
                    //Get to bottom
                    //Pull up loading.
                    if (pageIndex < pageCount) {
                        // The footer is created on the first load-more and kept afterwards; later
                        // passes only change its visibility and state.
                        if (footer == null) {
                            footer = new PullUpLoadListViewFooter(getContext());
                            listView.addFooterView(footer);
                        }
                        footer.setVisibility(View.VISIBLE);
                        footer.setState(PullUpLoadListViewFooter.State.LOADING, "");
                        //load more
                        if (pageIndex < pageCount) {
                            // Raised before the request so the filter asks for the next page; with
                            // pageIndex 1 and pageCount 2, page 2 is sent, and afterwards 2 < 2
                            // fails, so the else branch shows the end text.
                            pageIndex++;
                            MatchFilter filter = new MatchFilter();
                            // Requests finished matches only, with no start date, the same query
                            // as loadMatches apart from the page number.
                            filter.finishedOnly = true;
                            filter.page = pageIndex;

                            loading = true;
                            final MatchListTask matchListTask = new MatchListTask(MatchListFragment2.this, filter);
                            matchListTask.execute("");
                        }
                    } else {
                        if (footer != null) {
                            // Reached once every known page is loaded, or while no page count is
                            // known yet; the footer, if one exists, shows the end text.
                            footer.setState(PullUpLoadListViewFooter.State.END, getString(R.string.dc));
                        }
                    }
                }
            }

        });

        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.j1);
        refreshLayout.setPtrHandler(this);

        // The tips button routes to onClick below, which dispatches on the view id.
        rootView.findViewById(R.id.lw).setOnClickListener(this);

        // Runs each time the view is created, so a recreated view starts again at page 1.
        loadMatches();

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Switches on the clicked view's id; only lw is handled, and any other id does nothing.
        switch (v.getId()) {
            case R.id.lw:
                final Intent intent = new Intent(getContext(), TipsWebActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull starts only when the list cannot scroll further up, as decided by the library's
        // default check.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // A pull restarts the list from page 1.
        loadMatches();
    }

    /**
     * Resets paging and requests page 1 of finished matches; when showResults receives page 1, it
     * replaces the adapter.
     */
    private void loadMatches() {
        MatchFilter filter = new MatchFilter();
        filter.finishedOnly = true;

        // Zeroing both stops onScroll from requesting more pages until the page-1 result sets the
        // real count.
        pageIndex = 0;
        pageCount = 0;

        filter.page = 1;
        loading = true;
        final MatchListTask matchListTask = new MatchListTask(this, filter);
        matchListTask.execute("");
    }

    /**
     * Assigned in onCreateView; the listeners, showLoading and showResults all read it.
     */
    SwipeMenuListView listView;
    /**
     * Created on the first load-more and then kept for the life of the view.
     */
    PullUpLoadListViewFooter footer;

    /**
     * Set before each request and cleared in showResults; until then no further scroll-triggered
     * loads start.
     */
    boolean loading = false;
    /**
     * Last page shown, 0 before any result; onScroll raises it before requesting, and showResults
     * overwrites it, or lowers it by one on failure.
     */
    int pageIndex = 0;
    /**
     * Total page count from the last result; while it is 0, no further pages are requested.
     */
    int pageCount = 0;

    @Override
    public void showResults(List<Match> result, int currentPage, int pageCount) {
        // Results that arrive after the fragment has left its host are dropped so no detached
        // views are touched. A failed request (null results) ends the loading, and the page it
        // asked for is asked for again on the next scroll.
        if (!isAdded()) {
            return;
        }
        // For example, a failed page-3 request leaves pageIndex at 2. A failed page-1 request
        // leaves it at 0 with pageCount 0, so the next bottom scroll shows the end text instead of
        // retrying.
        if (result == null) {
            if (pageIndex > 0) {
                pageIndex--;
            }
            rootView.findViewById(R.id.ii).setVisibility(View.GONE);
            refreshLayout.refreshComplete();
            loading = false;
            return;
        }
        rootView.findViewById(R.id.ii).setVisibility(View.GONE);
        // The page number and count from the response replace the local ones, so paging follows
        // what the server returned.
        this.pageIndex = currentPage;
        this.pageCount = pageCount;

        // Page 1 means a fresh query (first load or refresh), so the whole list is replaced
        // instead of appended to.
        if (this.pageIndex == 1) {
            adapter = new MatchListAdapter(getContext(), result);
            listView.setAdapter(adapter);
        } else {
            if (adapter != null) {
                adapter.addAll(result);
            }
        }

        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }

        loading = false;
        if (footer != null) {
            // The footer leaves its loading state with no text; onScroll sets the end text only
            // when no pages remain.
            footer.setState(PullUpLoadListViewFooter.State.END, "");
        }
    }

    @Override
    public void showLoading() {
        // The view ii is shown only while the list has no rows, so loading further pages below
        // existing rows does not show it; showResults hides it again.
        if (listView.getAdapter() == null || listView.getAdapter().getCount() == 0) {
            rootView.findViewById(R.id.ii).setVisibility(View.VISIBLE);
        }
    }
}
