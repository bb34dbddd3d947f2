/*
 * Shows a paged list of upcoming matches starting from a chosen date, with swipe actions on each
 * row for editing remarks and toggling a like. onCreateView wires up the list, the pull-to-refresh
 * frame and the date picker, then calls loadMatches for page 1. Scrolling to the bottom requests
 * the next page, while a pull or a newly picked date restarts from page 1. Each request runs as a
 * MatchListTask that reports back through showLoading and showResults; showResults replaces the
 * adapter on page 1 and appends on later pages. The fields loading, pageIndex, pageCount, task and
 * selectedDate are shared across these paths, and loading stops a second scroll-triggered request
 * from starting while one is pending.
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
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zenlanor.sports.a.Match;
import com.zenlanor.sports.account.MatchDetailActivity;
import com.zenlanor.sports.adapter.MatchListAdapter;
import com.zenlanor.sports.common.ItemCache;
import com.zenlanor.sports.network.HttpIntentService;
import com.zenlanor.sports.network.MatchListCallback;
import com.zenlanor.sports.network.MatchListTask;
import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.util.MatchFilter;
import com.zenlanor.sports.util.UrlBuilder;
import com.zenlanor.sports.view.PullUpLoadListViewFooter;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MatchListCallback to receive page results and PtrHandler to drive pull-to-refresh;
 * both callbacks work on the same paging fields as the scroll listener.
 */
public final class DateMatchFragment extends Fragment implements MatchListCallback, PtrHandler {
    /**
     * Replaced on each page-1 result and appended to on later pages; it stays null until the first
     * successful result, and rows only exist once it is set.
     */
    private MatchListAdapter adapter;
    SwipeMenuListView listView;
    PullUpLoadListViewFooter footer;
    PtrClassicFrameLayout refreshLayout;

    /**
     * True from the moment a request is issued until showResults runs, whether the request
     * succeeded or failed; onScroll checks it so that reaching the bottom twice does not request
     * the same page twice.
     */
    boolean loading = false;
    /** The page request under way, if any; loading page 1 again cancels it. */
    MatchListTask task;
    /**
     * Last page shown, 0 before any result; onScroll raises it before requesting, and showResults
     * overwrites it with the page the response reports, or lowers it by one on failure.
     */
    int pageIndex = 0;
    /**
     * Total page count from the last result; while it is 0, pageIndex < pageCount is false, so no
     * further pages are requested before page 1 arrives.
     */
    int pageCount = 0;

    View rootView;
    DatePickerDialog datePicker;
    /**
     * Start time sent with every request: today at creation, and midnight of the chosen day after
     * the picker is used.
     */
    DateTime selectedDate;

    /**
     * Attaches an empty argument bundle; nothing in this class reads arguments.
     */
    public static DateMatchFragment newInstance() {
        DateMatchFragment fragment = new DateMatchFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public DateMatchFragment() {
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
        rootView = inflater.inflate(R.layout.be, container, false);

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
                        // The field starts out holding the match's current remarks, so the dialog
                        // edits the existing text instead of starting blank.
                        final EditText text = (EditText) contentView.findViewById(R.id.l8);
                        text.setText(itemAtPosition.getRemarks());
                        builder.setView(contentView)
                                // Add action buttons
                                .setPositiveButton(R.string.bn, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        final String val = text.getText().toString();
                                        // The model is changed and the list redrawn first, so the
                                        // new text shows at once without waiting for the server;
                                        // the POST then sends only a JSON body with a single
                                        // remarks key.
                                        itemAtPosition.remarks = val;

                                        adapter.notifyDataSetChanged();

                                        // HttpIntentService receives the request as url, method
                                        // and data extras and runs it outside this fragment;
                                        // nothing here reads its reply.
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
                // The match object goes into ItemCache under its id, and only the id goes into the
                // Intent, so the detail screen gets the object through that cache key rather than
                // through the extras.
                final Match itemAtPosition = (Match) listView.getItemAtPosition(position);
                if (itemAtPosition != null) {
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
                        // Repeats the outer check; pageIndex is bumped before the request so the
                        // filter asks for the next page.
                        if (pageIndex < pageCount) {
                            pageIndex++;
                            MatchFilter filter = new MatchFilter();
                            // Uses the same filter as loadMatches apart from the page number, so
                            // later pages continue the same date query.
                            filter.upcomingOnly = true;
                            filter.startTime = selectedDate;
                            // With pageIndex 1 and pageCount 3 this sends page 2. After page 3 of
                            // 3 arrives, the next bottom scroll takes the else branch instead and
                            // shows the end text.
                            filter.page = pageIndex;

                            loading = true;
                            // Stored in task so that a later loadMatches can cancel it.
                            task = new MatchListTask(DateMatchFragment.this, filter);
                            task.execute("");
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

        // Today at the current time of day, whereas a picked date starts at midnight.
        selectedDate = DateTime.now();
        TextView textView = (TextView) rootView.findViewById(R.id.ls);
        // Formatted with the device's date pattern, the same way onDateSet formats a picked date.
        textView.setText(DateFormat.getDateFormat(getContext()).format(selectedDate.toDate()));

        // Used only to open the picker at today's date; Calendar.MONTH is zero-based, matching
        // what onDateSet receives back.
        final Calendar calendar = Calendar.getInstance();
        datePicker = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // The picker reports months from 0 and Joda counts them from 1, so picking March
                // gives monthOfYear 2 and a DateTime in month 3 at 00:00.
                selectedDate = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0);
                TextView textView = (TextView) rootView.findViewById(R.id.ls);
                textView.setText(DateFormat.getDateFormat(getContext()).format(selectedDate.toDate()));
                // Shows the refresh header and requests page 1 for the new date; loadMatches
                // cancels any page request still running for the old one.
                refreshLayout.autoRefresh();
                loadMatches();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.setThemeDark(false);
        datePicker.setVersion(DatePickerDialog.Version.VERSION_2);

        rootView.findViewById(R.id.lu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show the datepicker dialog
                datePicker.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });

        // Runs each time the view is created, and selectedDate was just reset to now, so a
        // recreated view starts again at page 1 for today.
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
    public void showResults(List<Match> result, int currentPage, int pageCount) {
        // Results that arrive after the fragment has left its host are dropped so no detached
        // views are touched. A failed request (null results) ends the loading, and the page it
        // asked for is asked for again on the next scroll.
        if (!isAdded()) {
            return;
        }
        // For example, a failed page-3 request leaves pageIndex at 2. A failed page-1 request
        // leaves it at 0, and because pageCount is still 0, the next bottom scroll shows the end
        // text instead of retrying.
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
        // what the server returned rather than what was asked for.
        this.pageIndex = currentPage;
        this.pageCount = pageCount;
        // Page 1 means a fresh query (first load, refresh or new date), so the whole list is
        // replaced instead of appended to.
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

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View view, View header) {
        // A pull starts only when the list cannot scroll further up, as decided by the library's
        // default check.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, view, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // A pull restarts the list from page 1 for the current selectedDate.
        loadMatches();
    }

    /**
     * Resets paging and requests page 1 for selectedDate; showResults then swaps in a new adapter.
     * A page request still under way is cancelled, as its rows belong to the list being replaced.
     */
    protected void loadMatches() {
        if (task != null) {
            task.cancel(false);
        }
        MatchFilter filter = new MatchFilter();
        filter.upcomingOnly = true;

        // Falls back to now if no date has been set yet.
        if (selectedDate == null) {
            selectedDate = DateTime.now();
        }
        // Zeroing both stops onScroll from requesting more pages until the page-1 result sets the
        // real count.
        pageIndex = 0;
        pageCount = 0;

        filter.startTime = selectedDate;
        filter.page = 1;
        loading = true;
        task = new MatchListTask(this, filter);
        task.execute("");
    }
}
