/*
 * Shows a list of matches in four tabs, with three toggle filters (live, corner line, liked), a
 * league selection screen, pull-down refresh and, on tabs 2 to 4, page-by-page loading as the list
 * is scrolled up. One MatchFilter holds the selected tab, its paging and the toggle flags.
 * refreshMatches and the footer's loadNextPage build MatchListTask requests from that filter, and
 * showLoading and showResults take their outcome into per-tab caches and the adapter on screen.
 * Each cache keeps the unfiltered results, while the adapter gets a copy narrowed by the toggles
 * and by the leagues chosen in FilterHolder. Between onResume and onPause a Handler loop polls
 * every second and reloads the first tab once the refresh interval set in the user preferences has
 * passed.
 */
package com.zenlanor.sports.match;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenuAdapter;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zenlanor.sports.MyApplication;
import com.zenlanor.sports.account.CategorySelectActivity;
import com.zenlanor.sports.adapter.MatchListAdapter;
import com.zenlanor.sports.common.FilterHolder;
import com.zenlanor.sports.common.PullUpFooterHolder;
import com.zenlanor.sports.a.Match;
import com.zenlanor.sports.network.FilterTask;
import com.zenlanor.sports.network.MatchListCallback;
import com.zenlanor.sports.network.MatchListTask;
import com.zenlanor.sports.network.ResultsListener;
import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.util.KeyboardHelper;
import com.zenlanor.sports.util.MatchFilter;
import com.zenlanor.sports.util.MatchListController;
import com.zenlanor.sports.util.MatchListScrollListener;
import com.zenlanor.sports.util.UserSession;
import com.zenlanor.sports.view.PullUpLoadListViewFooter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

public final class MatchListFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ResultsListener, MatchListCallback, PtrHandler {

  /**
   * The same object is handed to every MatchListTask and FilterTask and is read again by
   * showResults and onActivityResult, so its tab field decides which cache and paging fields a
   * response updates.
   */
  MatchFilter filter = new MatchFilter();
  private View rootView;
  private SwipeMenuListView matchListView;
  private PtrClassicFrameLayout refreshLayout;
  private MatchListAdapter currentAdapter;
  private OnFragmentInteractionListener listener;
  private ViewGroup liveToggle;
  private ViewGroup cornerLineToggle;
  private ViewGroup likedToggle;
  private PullUpLoadListViewFooter loadMoreFooter;
  /**
   * These lists hold results before the toggles or league choices are applied, so a filter pass
   * can start from them again and turning a toggle off brings rows back.
   */
  private List<Match> firstTabMatches = new ArrayList<>();
  private List<Match> secondTabMatches = new ArrayList<>();
  private List<Match> thirdTabMatches = new ArrayList<>();
  private List<Match> fourthTabMatches = new ArrayList<>();
  /**
   * Paging state for tabs 2 to 4. Each starts at page 0 with a count of 1, and showResults
   * overwrites both from every response for its tab; the first tab is not paged.
   */
  int secondPage = 0;
  int secondPageCount = 1;
  int thirdPage = 0;
  int thirdPageCount = 1;
  int fourthPage = 0;
  int fourthPageCount = 1;
  /**
   * Set by showLoading and cleared by showResults or a tab switch; the footer reads it through
   * isLoading.
   */
  private boolean refreshing = false;
  // The list request under way, if any; a tab switch cancels it.
  private MatchListTask task;
  /**
   * A Handler built with no arguments runs its posts on the looper of the thread that creates the
   * fragment.
   */
  private Handler handler = new Handler();
  /**
   * This is shared by all tabs: a successful page load on any tab resets it and so delays the
   * first tab's next automatic reload.
   */
  private DateTime lastRefreshTime;
  // Polls every second; reloads the first tab when the refresh interval has passed.
  private Runnable autoRefreshTask = new Runnable() {
    @Override
    public final void run() {
      // After a reload starts, the next check is 5 seconds away and then every second. With the
      // default 20 seconds and the last success at t=0, the check at 21 s is the first to reload.
      if (MatchListFragment.this.shouldRefresh()) {
        if (MatchListFragment.this.filter.tab == 1) {
          MatchListFragment.this.lastRefreshTime = DateTime.now();
          MatchListFragment.this.handler.postDelayed(MatchListFragment.this.autoRefreshTask, 5000L);
          MatchListFragment.this.refreshMatches();
        } else {
          // On other tabs the loop keeps polling without loading, so the first tab is reloaded
          // soon after the user returns to it.
          MatchListFragment.this.handler.postDelayed(MatchListFragment.this.autoRefreshTask, 1000L);
        }
      } else {
        MatchListFragment.this.handler.postDelayed(MatchListFragment.this.autoRefreshTask, 1000L);
      }
    }
  };
  private SegmentedGroup tabGroup;
  /**
   * The list controller queries this object to drive the pull-up footer: whether to load, which
   * page is shown, how many exist, and how to fetch the next one.
   */
  private PullUpFooterHolder loadCallbacks = new PullUpFooterHolder() {
    @Override
    public final boolean isLoading() {
      return MatchListFragment.this.refreshing;
    }

    @Override
    public final boolean isLoadMoreEnabled() {
      // The first tab always comes as a single page, so the footer never asks it for more.
      return MatchListFragment.this.filter.tab != 1;
    }

    @Override
    public final int getCurrentPage() {
      // The first tab reports page 1, tabs 2 to 4 their stored page, and any other tab value 0.
      return MatchListFragment.this.filter.tab != 1 ? (MatchListFragment.this.filter.tab == 2 ? MatchListFragment.this.secondPage : (MatchListFragment.this.filter.tab == 3 ? MatchListFragment.this.thirdPage : (MatchListFragment.this.filter.tab == 4 ? MatchListFragment.this.fourthPage : 0))) : 1;
    }

    @Override
    public final int getTotalPages() {
      // Tabs 2 to 4 report their stored page count. The first tab reports 1.
      int r = 1;
      if (MatchListFragment.this.filter.tab != 1) {
        if (MatchListFragment.this.filter.tab == 2) {
          r = MatchListFragment.this.secondPageCount;
        } else if (MatchListFragment.this.filter.tab == 3) {
          r = MatchListFragment.this.thirdPageCount;
        } else if (MatchListFragment.this.filter.tab == 4) {
          r = MatchListFragment.this.fourthPageCount;
        }
      }
      return r;
    }

    @Override
    public final PullUpLoadListViewFooter getFooter() {
      return MatchListFragment.this.loadMoreFooter;
    }

    @Override
    public final void setFooter(PullUpLoadListViewFooter footer) {
      MatchListFragment.this.loadMoreFooter = footer;
    }

    @Override
    public final void loadNextPage() {
      MatchListFragment fragment = MatchListFragment.this;
      // The stored page for the current tab is copied into tabPage first, so the increment
      // asks for the next page. For example, secondPage 2 requests page 3.
      fragment.syncTabState();
      fragment.filter.tabPage++;
      // The task is kept so that a tab switch can cancel it.
      fragment.task = new MatchListTask(fragment, fragment.filter);
      fragment.task.execute(new String[]{""});
    }
  };

  // True when no refresh happened yet or the configured interval has elapsed.
  private boolean shouldRefresh() {
    boolean expired = true;
    if (this.lastRefreshTime != null) {
      // The interval comes from the preferences, 20 seconds when unset, and must be exceeded: 20
      // elapsed seconds count as fresh, 21 as expired.
      int refreshSeconds = UserSession.getInstance().prefs.getInt("match_today_list_refresh_seconds", 20);
      DateTime time = DateTime.now();
      if (Seconds.secondsBetween(this.lastRefreshTime, time).getSeconds() <= refreshSeconds) {
        expired = false;
      }
    }

    return expired;
  }

  /**
   * The fragment is created with an empty argument bundle; nothing is read back from it.
   */
  public static MatchListFragment newInstance() {
    MatchListFragment f = new MatchListFragment();

    Bundle args = new Bundle();
    f.setArguments(args);

    return f;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view is not attached here; the fragment manager adds it to the container.
    this.rootView = inflater.inflate(R.layout.ba, container, false);

    this.matchListView = (SwipeMenuListView) this.rootView.findViewById(R.id.dg);
    // The controller gets the pull-up callbacks and a scroll listener built on it, which is how
    // scrolling reaches loadNextPage.
    MatchListController controller = new MatchListController(this.getActivity(), this.matchListView).setup();
    controller.loadMoreState = this.loadCallbacks;
    controller.listView.setOnScrollListener(new MatchListScrollListener(controller));

    this.liveToggle = (ViewGroup) this.rootView.findViewById(R.id.li);
    this.cornerLineToggle = (ViewGroup) this.rootView.findViewById(R.id.lj);
    this.likedToggle = (ViewGroup) this.rootView.findViewById(R.id.lk);
    // Each new view starts with every toggle off and the first tab selected, matching the button
    // checked below.
    this.filter.cornerLineOnly = false;
    this.filter.liveOnly = false;
    this.filter.likedOnly = false;
    this.filter.tab = 1;

    this.liveToggle.setOnClickListener(this);
    this.likedToggle.setOnClickListener(this);
    this.cornerLineToggle.setOnClickListener(this);

    this.refreshLayout = (PtrClassicFrameLayout) this.rootView.findViewById(R.id.j1);
    this.refreshLayout.setPtrHandler(this);

    this.tabGroup = (SegmentedGroup) this.rootView.findViewById(R.id.lm);
    // The button is checked before the listener is set, so this initial check does not run
    // onCheckedChanged and start a second load.
    this.tabGroup.check(R.id.ln);
    this.tabGroup.setOnCheckedChangeListener(this);

    // On the first creation lastRefreshTime is null and a load starts. A view rebuilt within the
    // interval shows cached rows instead; since filter.tab was just set to 1, that is the first
    // tab's list.
    if (this.shouldRefresh()) {
      this.lastRefreshTime = DateTime.now();
      this.refreshMatches();
    } else {
      if (this.filter.tab == 1) {
        // showResults saves the first tab's results in FilterHolder.records, so a list loaded
        // before the view was rebuilt is reused here.
        if (FilterHolder.getInstance().records != null) {
          this.firstTabMatches = FilterHolder.getInstance().records;
        }
        this.currentAdapter = new MatchListAdapter(this.getContext(), this.firstTabMatches);
        this.matchListView.setAdapter(this.currentAdapter);
      } else if (this.filter.tab == 2) {
        this.matchListView.setAdapter(new MatchListAdapter(this.getContext(), this.secondTabMatches));
      } else if (this.filter.tab == 3) {
        this.matchListView.setAdapter(new MatchListAdapter(this.getContext(), this.thirdTabMatches));
      }
    }

    this.rootView.findViewById(R.id.d9).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        // Tapping this view hides the soft keyboard.
        KeyboardHelper.hideKeyboard(MatchListFragment.this.rootView.findViewById(R.id.lh).getRootView(), MatchListFragment.this.getContext());
      }
    });

    this.rootView.findViewById(R.id.ll).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        // The tab is read from the checked button first, so the league screen is given the list of
        // the tab actually shown.
        MatchListFragment.this.syncTabState();
        Intent intent = new Intent(MatchListFragment.this.getActivity(), CategorySelectActivity.class);
        if (MatchListFragment.this.filter.tab == 1) {
          // The current tab's unfiltered list is handed to FilterHolder before the selection
          // screen opens. Request code 102 is the one onActivityResult handles; on the fourth tab
          // nothing opens.
          FilterHolder.getInstance().updateGroups(MatchListFragment.this.firstTabMatches, MatchListFragment.this.filter.tab);
          intent.putExtra("type", MatchListFragment.this.filter.tab);
          MatchListFragment.this.startActivityForResult(intent, 102);
        } else if (MatchListFragment.this.filter.tab == 2) {
          FilterHolder.getInstance().updateGroups(MatchListFragment.this.secondTabMatches, MatchListFragment.this.filter.tab);
          intent.putExtra("type", MatchListFragment.this.filter.tab);
          MatchListFragment.this.startActivityForResult(intent, 102);
        } else if (MatchListFragment.this.filter.tab == 3) {
          FilterHolder.getInstance().updateGroups(MatchListFragment.this.thirdTabMatches, MatchListFragment.this.filter.tab);
          intent.putExtra("type", MatchListFragment.this.filter.tab);
          MatchListFragment.this.startActivityForResult(intent, 102);
        }
      }
    });
    return this.rootView;
  }

  @Override
  public final void onStart() {
    super.onStart();
  }

  @Override
  public final void onStop() {
    super.onStop();
  }

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    // The hosting activity must implement the listener interface, or attaching fails at once with
    // a RuntimeException.
    if (context instanceof OnFragmentInteractionListener) {
      this.listener = (MatchListFragment.OnFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }
  }

  @Override
  public final void onResume() {
    super.onResume();
    // This starts the one-second polling loop. The call in onPause() removes it, so the loop runs only
    // between these two callbacks.
    this.handler.postDelayed(this.autoRefreshTask, 1000L);
  }

  @Override
  public final void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the league selection result, request 102 with RESULT_OK, is handled; other codes and
    // cancelled results leave the list unchanged.
    switch (requestCode) {
      case 102:
        if (resultCode == Activity.RESULT_OK) {
          List<Match> original = null;
          if (this.filter.tab == 1) {
            original = this.firstTabMatches;
          } else if (this.filter.tab == 2) {
            original = this.secondTabMatches;
          } else if (this.filter.tab == 3) {
            original = this.thirdTabMatches;
          }
          // On the fourth tab no cache is chosen and the list stays as it was.
          if (original != null) {
            List<Match> results = new ArrayList<>();
            for (int i = 0; i < original.size(); i++) {
              Match m = original.get(i);
              // A match is kept only if it passes the toggle flags and its league is still
              // selected for this tab, so the new choice is applied on top of any toggles that are
              // on.
              if (this.filter.matches(m) && FilterHolder.getInstance().isSelected(m.leagueId, this.filter.tab)) {
                results.add(m);
              }
            }
            this.currentAdapter = new MatchListAdapter(this.getContext(), results);
            this.matchListView.setAdapter(this.currentAdapter);
            // When the list view holds its adapter inside a SwipeMenuAdapter, the inner
            // MatchListAdapter is the one told to redraw.
            if (this.matchListView.getAdapter() instanceof SwipeMenuAdapter) {
              ((MatchListAdapter) ((SwipeMenuAdapter) this.matchListView.getAdapter()).getWrappedAdapter()).notifyDataSetInvalidated();
            }
          }
        }
        break;
    }
  }

  @Override
  public final void onPause() {
    super.onPause();
    // This removes only the pending poll; a request already under way is not cancelled and still
    // reports to showResults.
    handler.removeCallbacks(autoRefreshTask);
  }

  @Override
  public final void onDetach() {
    super.onDetach();
    // Clearing the reference lets the detached activity go.
    listener = null;
  }

  // Copies the selected tab and its paging state into the filter.
  public final void syncTabState() {
    // For the first tab, tabPage and tabPageCount are left untouched. Callers that need page 1
    // set those fields after this call.
    int selectedId = this.tabGroup.getCheckedRadioButtonId();
    // When the checked id matches none of the four buttons, the filter keeps its previous tab and
    // paging.
    if (selectedId == R.id.ln) {
      this.filter.tab = 1;
    } else if (selectedId == R.id.lo) {
      this.filter.tab = 2;
      this.filter.tabPage = this.secondPage;
      this.filter.tabPageCount = this.secondPageCount;
    } else if (selectedId == R.id.lp) {
      this.filter.tab = 3;
      this.filter.tabPage = this.thirdPage;
      this.filter.tabPageCount = this.thirdPageCount;
    } else if (selectedId == R.id.lq) {
      this.filter.tab = 4;
      this.filter.tabPage = this.fourthPage;
      this.filter.tabPageCount = this.fourthPageCount;
    }
  }

  @Override
  public final void showLoading() {
    // The loading view appears only when the list is empty, so rows already on screen stay visible
    // during a refresh.
    if (this.matchListView.getAdapter() == null || this.matchListView.getAdapter().getCount() == 0) {
      this.rootView.findViewById(R.id.ii).setVisibility(View.VISIBLE);
    }
    this.refreshing = true;
  }

  @Override
  public final void showResults(List<Match> results, int currentPage, int totalPage) {
    // A null list means the request failed. A toast is shown and the loading ends, so the list can
    // be pulled or paged again; the footer and lastRefreshTime are left as they were.
    if (results == null) {
      Toast.makeText(MyApplication.getContext(), "Network Error", Toast.LENGTH_SHORT).show();
      this.refreshing = false;
      if (this.isAdded()) {
        this.rootView.findViewById(R.id.ii).setVisibility(View.GONE);
        this.refreshLayout.refreshComplete();
      }
    } else {
      this.refreshing = false;
      if (this.loadMoreFooter != null) {
        // Every successful response ends the footer's loading state, whichever tab it came from.
        this.loadMoreFooter.setState(PullUpLoadListViewFooter.State.END, "");
      }
      // A fragment no longer added has no usable context, so its results are dropped; paging
      // fields and caches keep their old values.
      if (this.isAdded()) {
        this.rootView.findViewById(R.id.ii).setVisibility(View.GONE);
        List filteredResults;
        MatchFilter currentFilter = this.filter;
        // With no toggle on, the whole page is copied instead of filtered, so the league step
        // below never changes the cached list.
        if (!currentFilter.cornerLineOnly && !currentFilter.liveOnly && !currentFilter.likedOnly) {
          filteredResults = new ArrayList<>(results);
        } else {
          filteredResults = new ArrayList<>();
          for (Match m : results) {
            if (this.filter.matches(m)) {
              filteredResults.add(m);
            }
          }
        }
        // The league selection is applied on every tab, whether or not a toggle is on.
        Iterator iterator = filteredResults.iterator();
        while (iterator.hasNext()) {
          Match match = (Match) iterator.next();
          if (!FilterHolder.getInstance().isSelected(match.leagueId, this.filter.tab)) {
            iterator.remove();
          }
        }
        if (this.filter.tab == 1) {
          // The cache stores the raw results while the adapter gets the filtered copy, so later
          // filter passes can start from the full list.
          this.firstTabMatches = results;
          FilterHolder.getInstance().records = this.firstTabMatches;
          try {
            if (this.matchListView.getAdapter() != null) {
              // The existing adapter, the one currentAdapter holds, is refilled in place rather than
              // replaced. Any exception here is swallowed, and the list keeps its previous rows.
              MatchListAdapter adapter = this.currentAdapter;
              adapter.clear();
              adapter.addAll(filteredResults);
              adapter.notifyDataSetChanged();
            } else {
              this.currentAdapter = new MatchListAdapter(this.getContext(), filteredResults);
              this.matchListView.setAdapter(this.currentAdapter);
            }
          } catch (Exception e) {
            e.getMessage();
          }
        } else if (currentPage == -1) {
          this.secondPage = totalPage;
          this.secondPageCount = totalPage;
        } else if (this.filter.tab == 2) {
          this.secondPage = currentPage;
          this.secondPageCount = totalPage;
          // Page 1 replaces the cache and the adapter; later pages are appended to both. For
          // example, page 3 of 5 stores secondPage 3 and secondPageCount 5, and the next pull-up
          // asks for page 4.
          if (currentPage == 1) {
            this.secondTabMatches = results;
            this.currentAdapter = new MatchListAdapter(this.getContext(), filteredResults);
            this.matchListView.setAdapter(this.currentAdapter);
          } else {
            this.secondTabMatches.addAll(results);
            this.currentAdapter.addAll(filteredResults);
          }
        } else if (this.filter.tab == 3) {
          this.thirdPage = currentPage;
          this.thirdPageCount = totalPage;
          if (currentPage == 1) {
            this.thirdTabMatches = results;
            this.currentAdapter = new MatchListAdapter(this.getContext(), filteredResults);
            this.matchListView.setAdapter(this.currentAdapter);
          } else {
            this.thirdTabMatches.addAll(results);
            this.currentAdapter.addAll(filteredResults);
          }
        } else if (this.filter.tab == 4) {
          this.fourthPage = currentPage;
          this.fourthPageCount = totalPage;
          if (currentPage == 1) {
            this.fourthTabMatches = results;
            this.currentAdapter = new MatchListAdapter(this.getContext(), filteredResults);
            this.matchListView.setAdapter(this.currentAdapter);
          } else {
            this.fourthTabMatches.addAll(results);
            this.currentAdapter.addAll(filteredResults);
          }
        }
        if (this.refreshLayout != null) {
          // This stops the pull-down header whether the load came from a pull, a tab switch or the
          // timer.
          this.refreshLayout.refreshComplete();
        }
        // Only a successful response resets the interval; after a failure the timer's own
        // timestamp still applies.
        this.lastRefreshTime = DateTime.now();
      }
    }
  }

  public final void refreshMatches() {
    this.syncTabState();
    // A refresh always restarts at page 1 with a count of 1, so tabs 2 to 4 drop their later pages
    // when page 1 arrives.
    this.filter.tabPage = 1;
    this.filter.tabPageCount = 1;
    this.task = new MatchListTask(this, this.filter);
    this.task.execute(new String[]{""});
  }

  @Override
  public final boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
    // The library's default check decides whether the pull-down may start, based on whether the
    // content can still scroll upward.
    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
  }

  @Override
  public final void onRefreshBegin(PtrFrameLayout frame) {
    // A pull-down reloads page 1 of the tab shown.
    this.refreshMatches();
  }

  @Override
  public final void onCheckedChanged(RadioGroup group, int checkedId) {
    // Set to false below when the new tab already has cached rows, so switching back to a tab does
    // not reload it.
    boolean needsLoad = true;

    // A request still under way was made for the tab being left, so it is cancelled and its
    // loading ended.
    if (this.task != null) {
      this.task.cancel(false);
    }
    this.refreshing = false;
    this.refreshLayout.refreshComplete();
    this.rootView.findViewById(R.id.ii).setVisibility(View.GONE);

    // Every tab switch turns all toggles off and repaints their buttons, so the new tab shows its
    // unfiltered cache.
    this.filter.liveOnly = false;
    this.filter.cornerLineOnly = false;
    this.filter.likedOnly = false;
    this.updateFilterColors();

    // The tab's cached list is shown through a copy in currentAdapter, so that its later pages go
    // to the adapter on screen and are not added to the cache twice.
    switch (checkedId) {
      case R.id.ln:
        this.filter.tab = 1;
        this.currentAdapter = new MatchListAdapter(this.getContext(), new ArrayList<>(this.firstTabMatches));
        this.matchListView.setAdapter(this.currentAdapter);
        // A tab is loaded only when its cache is empty; an empty result from an earlier load
        // therefore triggers a new request on each return.
        needsLoad = this.firstTabMatches.size() == 0;
        break;
      case R.id.lo:
        this.filter.tab = 2;
        this.currentAdapter = new MatchListAdapter(this.getContext(), new ArrayList<>(this.secondTabMatches));
        this.matchListView.setAdapter(this.currentAdapter);
        needsLoad = this.secondTabMatches.size() == 0;
        break;
      case R.id.lp:
        this.filter.tab = 3;
        this.currentAdapter = new MatchListAdapter(this.getContext(), new ArrayList<>(this.thirdTabMatches));
        this.matchListView.setAdapter(this.currentAdapter);
        needsLoad = this.thirdTabMatches.size() == 0;
        break;
      case R.id.lq:
        this.filter.tab = 4;
        this.currentAdapter = new MatchListAdapter(this.getContext(), new ArrayList<>(this.fourthTabMatches));
        this.matchListView.setAdapter(this.currentAdapter);
        needsLoad = this.fourthTabMatches.size() == 0;
        break;
      default:
        // An unknown button id changes neither the adapter nor the tab.
        needsLoad = false;
        break;
    }
    if (needsLoad) {
      this.refreshMatches();
    }
  }

  /**
   * Each toggle button is painted with the highlight color while its flag is on and white while it
   * is off.
   */
  private void updateFilterColors() {
    if (this.filter.liveOnly) {
      this.liveToggle.setBackgroundColor(getResources().getColor(R.color.an));
    } else {
      this.liveToggle.setBackgroundColor(Color.parseColor("white"));
    }

    if (this.filter.likedOnly) {
      this.likedToggle.setBackgroundColor(getResources().getColor(R.color.an));
    } else {
      this.likedToggle.setBackgroundColor(Color.parseColor("white"));
    }

    if (this.filter.cornerLineOnly) {
      this.cornerLineToggle.setBackgroundColor(getResources().getColor(R.color.an));
    } else {
      this.cornerLineToggle.setBackgroundColor(Color.parseColor("white"));
    }
  }

  @Override
  public final void onClick(View v) {
    // Each toggle button flips only its own flag; other flags stay as they were, so filters
    // combine.
    switch (v.getId()) {
      case R.id.li:
        this.filter.liveOnly = !this.filter.liveOnly;
        break;
      case R.id.lj:
        this.filter.cornerLineOnly = !this.filter.cornerLineOnly;
        break;
      case R.id.lk:
        this.filter.likedOnly = !this.filter.likedOnly;
        break;
      default:
        break;
    }

    this.updateFilterColors();
    if (this.filter.tab == 1) {
      // The filter pass always starts from the tab's unfiltered cache, not from the rows on
      // screen. On the fourth tab only the button colors change and no pass runs.
      new FilterTask(this, this.filter).execute(new List[]{this.firstTabMatches});
    } else if (this.filter.tab == 2) {
      new FilterTask(this, this.filter).execute(new List[]{this.secondTabMatches});
    } else if (this.filter.tab == 3) {
      new FilterTask(this, this.filter).execute(new List[]{this.thirdTabMatches});
    }
  }

  @Override
  public final void onResults(List<Match> matches) {
    // A fresh adapter replaces the old one, so filtered rows are never merged with earlier ones.
    this.currentAdapter = new MatchListAdapter(this.getContext(), matches);
    this.matchListView.setAdapter(this.currentAdapter);
  }

  /**
   * It declares no methods; onAttach still requires the hosting context to implement it.
   */
  public interface OnFragmentInteractionListener {
  }
}
