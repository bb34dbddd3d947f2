/*
 * Shows one match's detail screen. It picks a starting match from the in-memory cache or the list
 * entry, fetches fresh data through HttpTask, parses the reply into that match, and redraws the
 * header, timeline bar, stat bars, lists and embedded web pages. A Handler loop on the main thread
 * polls on an interval that depends on match status and draws its countdown on a progress wheel.
 * Pull-to-refresh and the refresh button send the same request, and every reply returns to
 * onResult. Tabs are TabConfig trees whose selected child ids decide which panels, styles and
 * stats rows show, and web pages read match data back through JsBridge objects.
 */
package com.zenlanor.sports.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.sports.MyApplication;
import com.zenlanor.sports.a.Match;
import com.zenlanor.sports.a.MatchEvent;
import com.zenlanor.sports.a.MatchStat;
import com.zenlanor.sports.a.TabConfig;
import com.zenlanor.sports.adapter.EventListAdapter;
import com.zenlanor.sports.adapter.MatchListAdapter2;
import com.zenlanor.sports.common.ItemCache;
import com.zenlanor.sports.common.LoadingDialog;
import com.zenlanor.sports.network.HttpTask;
import com.zenlanor.sports.network.ResultListener;
import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.util.ConfigHolder;
import com.zenlanor.sports.util.KeyboardHelper;
import com.zenlanor.sports.util.LocalizedStringsBuilder;
import com.zenlanor.sports.util.MatchViews;
import com.zenlanor.sports.util.UrlBuilder;
import com.zenlanor.sports.util.UserSession;
import com.todddavies.components.progressbar.ProgressWheel;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for every tab and button, the ResultListener for match
 * fetches and the pull-to-refresh handler. Like and remark requests use their own anonymous
 * listeners, so their replies never reach onResult.
 */
public class MatchDetailActivity extends BaseActivity implements View.OnClickListener, ResultListener, PtrHandler {
	/**
	 * The match on screen. It is replaced in onCreate and onResult and changed in place by
	 * parseMatch, likeMatch and remarkMatch, and the JsBridge getters read it directly.
	 */
	private Match match;
	private List<TabConfig> tabs;
	/**
	 * Set in onCreate before any click can arrive; every update method below dereferences it
	 * without a null check.
	 */
	private TabConfig selectedTab = null;
	/**
	 * Created only when onCreate starts a fetch and stays null when a fresh cached match is
	 * rendered at once, which is why onResult checks it.
	 */
	private LoadingDialog.LoadingBuilder loadingDialog;
	private PtrClassicFrameLayout pullRefresh;
	private ListView statsList;
	private ViewFlags flags = new ViewFlags();
	private WebView statsView; 
	private WebView liveStatsView; 
	private WebView homeView;
	private WebView awayView;
	private WebView h2hView;
	private ListView eventList;
	/**
	 * Toggled by the hg button; when set, updateStatsTabs shows the half lists instead of the
	 * full-time ones.
	 */
	private boolean showAlternate = false;
	private ProgressWheel progressWheel;
	private Handler handler = new Handler();
	/**
	 * Number of 200 ms ticks since the last fetch; reset after a full turn of the wheel and in
	 * onResult.
	 */
	private int refreshTick = 0;
	/**
	 * True from fetchMatch until onResult. It pauses the countdown and blocks the manual refresh
	 * button, but pull-to-refresh requests do not set it.
	 */
	private boolean refreshing = false;
	
	/**
	 * While a request is in flight the loop only rechecks once a second; otherwise it advances the
	 * wheel and fetches after a full turn.
	 */
	private Runnable refreshTask = new Runnable() {
		public void run() {
			if(refreshing) {
				handler.postDelayed(refreshTask, 1000);
				return;
			}
			
			refreshTick++;
			
			int refreshIntervalSeconds = UserSession.getInstance().getMatchRefreshSeconds();
            // Status 0 reads its own preference, defaulting to 60 seconds; any other status uses
            // the session's match refresh seconds.
            if(match.getStatus() == 0){
            	refreshIntervalSeconds = UserSession.getInstance().prefs.getInt("match_detail_refresh_seconds_pre", 60);
            }
            else if(match.getStatus() == 1) {
            	refreshIntervalSeconds = UserSession.getInstance().getMatchRefreshSeconds();
            }
            
            // One full turn of the wheel spans the refresh interval, ticking five times a second.
            int progress = 360 * refreshTick / (refreshIntervalSeconds * 5);
            // With a 60 second interval the divisor is 300, so tick 150 draws 180 degrees and tick
            // 300 reaches 360 and triggers a fetch.
            progressWheel.setProgress(progress);
			
            if(progress >= 360) {
				refreshTick = 0;
				// The next run is queued 5 s ahead before fetching; it then waits in the
				// refreshing branch until onResult resets the tick.
				handler.postDelayed(refreshTask, 5000);
				fetchMatch();
			}
			else {
				handler.postDelayed(refreshTask, 200);
			}
		}
	};

	/**
	 * Only the fe tab with its qt child changes the qo view; in any other selection qo keeps
	 * whatever visibility it had.
	 */
	private void updateEmptyView() {
		// Show the empty view when there is no history.
		if(selectedTab.tabId == R.id.fe) {
			if(selectedTab.selectedChildId == R.id.qt) {
				if(match.history.size() == 0) {
					findViewById(R.id.qo).setVisibility(View.VISIBLE);
				}
				else {
					findViewById(R.id.qo).setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Linear search over the top-level tabs only, since sub tabs are never added to this list; an
	 * unknown id returns null.
	 */
	private TabConfig findTab(int tabId) {
		for(TabConfig tab: this.tabs) {
			if(tab.tabId == tabId)
				return tab;
		}
		
		return null;
	}
	
	/**
	 * Also called after each parsed reply, so it reads selectedTab.selectedChildId whichever tab
	 * is open. When that id is none of h0, h2, h4 or h6, only the hg label changes.
	 */
	private void updateStatsTabs() {
		if(showAlternate) {
			((TextView)findViewById(R.id.hg)).setText(R.string.dt);
		} 
		else {
			((TextView)findViewById(R.id.hg)).setText(R.string.ds);
		}		
		
		// Each stats child sets the icon and three column headers, then refills the adapter from a
		// full-time list or its half list, chosen by showAlternate.
		if(selectedTab.selectedChildId == R.id.h0) {
			((ImageView)findViewById(R.id.h_)).setImageResource(R.drawable.bw);
			((TextView)findViewById(R.id.ha)).setText(R.string.dp);
			((TextView)findViewById(R.id.hb)).setText(R.string.dj);
			((TextView)findViewById(R.id.hc)).setText(R.string.dk);		
			if(!showAlternate) {
				((MatchListAdapter2)statsList.getAdapter()).setItems(match.fulltimeList);
			}
			else {
				((MatchListAdapter2)statsList.getAdapter()).setItems(match.halftimeList);
			}
		}
		else if(selectedTab.selectedChildId == R.id.h2) {
			((ImageView)findViewById(R.id.h_)).setImageResource(R.drawable.bw);
			((TextView)findViewById(R.id.ha)).setText(R.string.cg);
			((TextView)findViewById(R.id.hb)).setText(R.string.e8);
			((TextView)findViewById(R.id.hc)).setText(R.string.b7);		
			if(!showAlternate) {
				((MatchListAdapter2)statsList.getAdapter()).setItems(match.handicapList);
			}
			else {
				((MatchListAdapter2)statsList.getAdapter()).setItems(match.handicapHalfList);
			}			
		}		
		else if(selectedTab.selectedChildId == R.id.h4) {
			((ImageView)findViewById(R.id.h_)).setImageResource(R.drawable.bw);
			((TextView)findViewById(R.id.ha)).setText(R.string.dm);
			((TextView)findViewById(R.id.hb)).setText(R.string.ai);
			((TextView)findViewById(R.id.hc)).setText(2131296422);		
			if(!showAlternate) {
				((MatchListAdapter2)statsList.getAdapter()).setItems(match.goalsList);
			}
			else {
				((MatchListAdapter2)statsList.getAdapter()).setItems(match.goalsHalfList);
			}			
		}
		else if(selectedTab.selectedChildId == R.id.h6) {
			((ImageView)findViewById(R.id.h_)).setImageResource(R.drawable.at);
			((TextView)findViewById(R.id.ha)).setText(R.string.dm);
			((TextView)findViewById(R.id.hb)).setText(R.string.e9);
			((TextView)findViewById(R.id.hc)).setText(2131296422);		
			if(!showAlternate) {
				((MatchListAdapter2)statsList.getAdapter()).setItems(match.cornersList);
			}
			else {
				((MatchListAdapter2)statsList.getAdapter()).setItems(match.cornersHalfList);
			}			
		}
	}
	
	/**
	 * The selected child gets its selected background and colour af, and the others get their
	 * normal background and colour ai. Panels are shown or hidden only for children with hasPanel
	 * set. Top tabs without children, such as the lineup and live tabs, are left untouched.
	 */
	private void updateTabStyles() {
		if (selectedTab.subTabs != null) {
			for (TabConfig subTab : selectedTab.subTabs) {
				if (subTab.tabId == selectedTab.selectedChildId) {
					findViewById(subTab.tabId).setBackgroundResource(subTab.selectedBackground);
					((TextView) findViewById(subTab.textId)).setTextColor(getResources().getColor(R.color.af));
					
					if(subTab.hasPanel) {
						findViewById(subTab.panelId).setVisibility(View.VISIBLE);
					}
				} 
				else {
					findViewById(subTab.tabId).setBackgroundResource(subTab.normalBackground);
					((TextView) findViewById(subTab.textId)).setTextColor(getResources().getColor(R.color.ai));
					
					if (subTab.hasPanel && findViewById(subTab.panelId) != null) {
						findViewById(subTab.panelId).setVisibility(View.GONE);
					}
				}
			}
		}		
	}
	
	/**
	 * The history flag picks the boolean passed to buildMatchViewUrl, so only requests made before
	 * the first reply is handled ask for it. refreshing stays set until onResult.
	 */
	private void fetchMatch() {
		refreshing = true;
		Intent intent = new Intent(this, HttpTask.class);
		if(flags.loadHistory) {
			intent.putExtra("url", UrlBuilder.buildMatchViewUrl(match.id, true, match.refreshTime));
		}
		else {
			intent.putExtra("url", UrlBuilder.buildMatchViewUrl(match.id, false, match.refreshTime));			
		}
		
		intent.putExtra("method", "GET");
		progressWheel.spin();
		
		(new HttpTask(this)).execute(intent);
	}
	
	@Override
	public final void onRefreshBegin(PtrFrameLayout frame) {
		Intent intent = new Intent(this, HttpTask.class);
		intent.putExtra("url", UrlBuilder.buildMatchViewUrl(match.id, true, match.refreshTime));		
		intent.putExtra("method", "GET");				
		(new HttpTask(this)).execute(intent);
	}	
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops the polling loop while the screen is not visible; onResume posts it again.
		handler.removeCallbacks(refreshTask);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The polling loop restarts on every resume and is removed in onStop, so it never runs
		// while the screen is hidden. A resume without a stop removes the loop that still runs, so
		// there is only ever one.
		handler.removeCallbacks(refreshTask);
		handler.postDelayed(refreshTask, 200);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a9);
		
		eventList = (ListView)findViewById(R.id.qn);
		liveStatsView = (WebView)findViewById(R.id.fz);
		h2hView = (WebView)findViewById(R.id.g7);
		homeView = (WebView)findViewById(R.id.g_);
		awayView = (WebView)findViewById(R.id.gc);
		statsView = (WebView)findViewById(R.id.g4);
		statsList = (ListView)findViewById(R.id.hf);
		// The TabConfig arguments are layout ids and drawables. The ids here match the click
		// listeners registered below and the cases in onClick, and each selectedChildId set here
		// is the initial child selection.
		tabs = new ArrayList<TabConfig>();
		
		TabConfig matchTab = new TabConfig(R.id.fe, R.id.fw, R.id.ff, R.id.fg);
		matchTab.addSubTab(new TabConfig(R.id.qt, R.id.qm, R.id.qu, R.drawable.gt, R.drawable.gu));
		matchTab.addSubTab(new TabConfig(R.id.qv, R.id.fx, R.id.qw, R.drawable.gw, R.drawable.gx));
		matchTab.addSubTab(new TabConfig(R.id.qx, R.id.fy, R.id.qy, R.drawable.gy, R.drawable.gz));
		matchTab.addSubTab(new TabConfig(R.id.qz, R.id.pn, R.id.r0, R.drawable.gy, R.drawable.gz));
		matchTab.selectedChildId = R.id.qt;
		tabs.add(matchTab);
		
		TabConfig disciplineTab = new TabConfig(R.id.fh, R.id.g1, R.id.fi, R.id.fj);
		disciplineTab.addSubTab(new TabConfig(R.id.mz, R.id.g2, R.id.n0, R.drawable.gt, R.drawable.gu));
		disciplineTab.addSubTab(new TabConfig(R.id.n1, R.id.g5, R.id.n2, R.drawable.gw, R.drawable.gx));
		disciplineTab.addSubTab(new TabConfig(R.id.n3, R.id.g8, R.id.n4, R.drawable.gw, R.drawable.gx));
		disciplineTab.addSubTab(new TabConfig(R.id.n5, R.id.ga, R.id.n6, R.drawable.gy, R.drawable.gz));
		disciplineTab.selectedChildId = R.id.mz;
		tabs.add(disciplineTab);
		
		TabConfig lineupTab = new TabConfig(R.id.fk, R.id.gd, R.id.fl, R.id.fm);
		// The lineup and live tabs get no children, so updateTabStyles does nothing for them.
		tabs.add(lineupTab);
		
		TabConfig statsTab = new TabConfig(R.id.fn, R.id.gy, R.id.fo, R.id.fp);
		statsTab.addSubTab(new TabConfig(R.id.h0, R.id.h8, R.id.h1, R.drawable.gt, R.drawable.gu, false));
		statsTab.addSubTab(new TabConfig(R.id.h2, R.id.h8, R.id.h3, R.drawable.gw, R.drawable.gx, false));
		statsTab.addSubTab(new TabConfig(R.id.h4, R.id.h8, R.id.h5, R.drawable.gw, R.drawable.gx, false));
		statsTab.addSubTab(new TabConfig(R.id.h6, R.id.h8, R.id.h7, R.drawable.gy, R.drawable.gz, false));
		statsTab.selectedChildId = R.id.h0;
		tabs.add(statsTab);
		
		TabConfig oddsTab = new TabConfig(R.id.fq, R.id.hi, R.id.fr, R.id.fs);
		oddsTab.addSubTab(new TabConfig(R.id.hk, R.id.hq, R.id.hl, R.drawable.gt, R.drawable.gu));
		oddsTab.addSubTab(new TabConfig(R.id.hm, R.id.hs, R.id.hn, R.drawable.gw, R.drawable.gx));
		oddsTab.addSubTab(new TabConfig(R.id.ho, R.id.hu, R.id.hp, R.drawable.gy, R.drawable.gz));
		oddsTab.selectedChildId = R.id.hk;
		tabs.add(oddsTab);
		
		TabConfig liveTab = new TabConfig(R.id.ft, R.id.i0, R.id.fu, R.id.fv);
		tabs.add(liveTab);
		
		// The match tab starts selected with its qt child, the combination updateEmptyView checks.
		selectedTab = findTab(R.id.fe);
		
		findViewById(R.id.fe).setOnClickListener(this);
		findViewById(R.id.fh).setOnClickListener(this);
		findViewById(R.id.fk).setOnClickListener(this);
		findViewById(R.id.fn).setOnClickListener(this);
		findViewById(R.id.fq).setOnClickListener(this);
		findViewById(R.id.ft).setOnClickListener(this);
		findViewById(R.id.qt).setOnClickListener(this);
		findViewById(R.id.qv).setOnClickListener(this);
		findViewById(R.id.qx).setOnClickListener(this);
		findViewById(R.id.qz).setOnClickListener(this);
		findViewById(R.id.mz).setOnClickListener(this);
		findViewById(R.id.n1).setOnClickListener(this);
		findViewById(R.id.n3).setOnClickListener(this);
		findViewById(R.id.n5).setOnClickListener(this);
		findViewById(R.id.hk).setOnClickListener(this);
		findViewById(R.id.hm).setOnClickListener(this);
		findViewById(R.id.ho).setOnClickListener(this);
		findViewById(R.id.h0).setOnClickListener(this);
		findViewById(R.id.h2).setOnClickListener(this);
		findViewById(R.id.h4).setOnClickListener(this);
		findViewById(R.id.h6).setOnClickListener(this);
		findViewById(R.id.d5).setOnClickListener(this);
		findViewById(R.id.hg).setOnClickListener(this);
		findViewById(R.id.cw).setOnClickListener(this);
		findViewById(R.id.qr).setOnClickListener(this);
		findViewById(R.id.qs).setOnClickListener(this);
		findViewById(R.id.d9).setOnClickListener(this);
		
		progressWheel = ((ProgressWheel)findViewById(R.id.d6));
		pullRefresh = (PtrClassicFrameLayout) findViewById(R.id.j1);
		// This activity decides when a pull may start (checkCanDoRefresh) and what it does
		// (onRefreshBegin).
		pullRefresh.setPtrHandler(this);
		
		// Load from local cache.
		ItemCache itemCache = ItemCache.getInstance();
		// Two entries are read for the same match id: one under ItemCache.PREFIX, which the code
		// below treats as the list entry, and one through get, treated as the cached detail.
		Match matchFromList = itemCache.cache.get(ItemCache.PREFIX + getIntent().getStringExtra("match_id"));
		Match matchFromCache = ItemCache.getInstance().get(getIntent().getStringExtra("match_id"));
		((TextView) findViewById(R.id.e5)).setText(getIntent().getStringExtra("league"));
		
		// With no cached detail, the screen starts from the list entry if there is one, or else
		// from an empty Match carrying only the id, and fetches behind a loading dialog.
		if(matchFromCache == null) {
			if(matchFromList != null) {
				match = matchFromList;
			}
			else {
				match = new Match();
				match.id = getIntent().getStringExtra("match_id");
			}
			// refreshTime is reset to 0 in every branch before fetchMatch passes it to
			// buildMatchViewUrl.
			match.refreshTime = 0;
			
			loadingDialog = new LoadingDialog.LoadingBuilder(this);
			loadingDialog.create().show();
			fetchMatch();
		}
		else {
			// Automatically refresh the match if it is too old or list update time is newer. Without a
			// list entry the cached match is used as it is.
			if(matchFromList != null && Seconds.secondsBetween(matchFromCache.updatedAt, matchFromList.updatedAt).getSeconds() > 0) {
				// For example, a cached detail stamped 12:00:00 and a list entry stamped 12:00:05
				// give 5 seconds, so the list entry is shown and fetched again.
				match = matchFromList;
				match.refreshTime = 0;
				
				loadingDialog = new LoadingDialog.LoadingBuilder(this);
				loadingDialog.create().show();				
				fetchMatch();			
			}
			else {
				match = matchFromCache;
				match.refreshTime = 0;
				
				// A cached match older than 10 seconds is fetched again behind the loading dialog.
				// A newer one is rendered at once, and no request is made until the polling loop
				// completes a full turn.
				if(Seconds.secondsBetween(matchFromCache.updatedAt, DateTime.now()).getSeconds() > 10) {
					loadingDialog = new LoadingDialog.LoadingBuilder(this);
					loadingDialog.create().show();

					fetchMatch();
				}
				else {
					renderMatch();
				}
			}
		}
		
		// The stats adapter starts empty; updateStatsTabs casts it to MatchListAdapter2 and fills
		// it after a reply.
		statsList.setAdapter(new MatchListAdapter2(this, new ArrayList<>()));
	}	
	
	/**
	 * The icon flips at once and the previous like code is sent to the server; a failed reply
	 * flips it back. Without a session token the method only shows a toast.
	 */
	private void likeMatch() {
		if (UserSession.getInstance().getToken() == null) {
			Toast.makeText(this, R.string.dl, Toast.LENGTH_SHORT).show();
			return;
		}
		
		final String oldState = match.getLikeCode();
		match.toggleLike();
		ImageView likeButton = (ImageView)findViewById(R.id.e4);		
		MatchViews.setStatusIcon(likeButton, match);
		
		// Update on server.
		Intent intent = new Intent(this, HttpTask.class);
		intent.putExtra("url", UrlBuilder.buildLikeUrl(match.id, oldState));
		intent.putExtra("method", "GET");
		(new HttpTask(new ResultListener() {
			@Override
			public void onResult(Bundle resultBundle) {
				// A failed request has no result: it is read as an empty reply, which is a failure.
				String jsonString = resultBundle
						.getString("result", "{}");
				try {
					JSONObject json = new JSONObject(jsonString);
					int success = json.optInt("success", 0);

					// The local toggle is reverted before the error message is read, so a reply
					// with no error object still restores the icon; the missing key then throws
					// and is only logged.
					if (success == 0) {
						match.toggleLike();
						MatchViews.setStatusIcon((ImageView)findViewById(R.id.e4), match);
						Toast.makeText(MatchDetailActivity.this,
								json.getJSONObject("error").getString("message"),
								Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		})).execute(intent);
	}
	
	/**
	 * Opens an edit dialog prefilled with the current remarks. The token check runs only when the
	 * positive button is pressed. The new text is shown at once and posted as a JSON object with a
	 * remarks key.
	 */
	private void remarkMatch() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.eh);
		// Get the layout inflater
		LayoutInflater inflater = this.getLayoutInflater();
		View view = inflater.inflate(R.layout.b5, null);
		final EditText remarksInput = (EditText) view.findViewById(R.id.l8);
		remarksInput.setText(match.getRemarks());
		builder.setView(view).setPositiveButton(R.string.bn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {		
						if (UserSession.getInstance().getToken() == null) {
							Toast.makeText(MatchDetailActivity.this, R.string.dl, Toast.LENGTH_SHORT).show();
							return;
						}						
						
						final String text = remarksInput.getText().toString();
						// The remarks are applied locally before the request, so the detail text
						// shows the new value while the request runs.
						match.remarks = text;
						MatchViews.setDetailText((TextView) findViewById(R.id.e6), match);
						
						// Update on server.
						Intent intent = new Intent(MatchDetailActivity.this, HttpTask.class);
						intent.putExtra("url", UrlBuilder.buildRemarksUrl(match.id));
						intent.putExtra("method", "POST");

						JSONObject data = new JSONObject();
						try {
							data.put("remarks", text);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						intent.putExtra("data", data.toString());
						
						(new HttpTask(new ResultListener() {
							@Override
							public void onResult(Bundle resultBundle) {
								// A failed request has no result: it is read as an empty reply, which is a
								// failure.
								String jsonString = resultBundle
										.getString("result", "{}");
								// A JSON error here is only logged, and the detail text below the
								// catch is redrawn for every outcome.
								try {
									JSONObject json = new JSONObject(jsonString);
									int success = json.optInt("success", 0);

									// On failure the remarks are set to null rather than back to
									// their earlier text.
									if (success == 0) {
										match.remarks = null;
										Toast.makeText(MatchDetailActivity.this,
												json.getJSONObject("error").getString("message"),
												Toast.LENGTH_SHORT).show();
									}	
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								// Update UI.
								MatchViews.setDetailText((TextView) findViewById(R.id.e6), match);								
							}
						})).execute(intent);
					}
				})
				.setNegativeButton(R.string.bb, new DialogInterface.OnClickListener() {
					// The negative button only closes the dialog and changes nothing.
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		
		builder.create().show();
	}
	
	/**
	 * Redraws everything from this.match: the timeline bar, header texts, stat bars, the web pages
	 * chosen by flags and the history list. match.progress, the home and away stat getters and
	 * each event position are parsed as integers, so they must hold whole-number text.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void renderMatch() {
		RelativeLayout statusBar = (RelativeLayout)findViewById(R.id.ep);
		Match match = this.match;
		
		// Clears the previous render's timeline views so repeated renders do not stack them.
		statusBar.removeAllViewsInLayout();
		
		// Input params.
		int width = dpToPx(this, 8);
		int length = dpToPx(this, 4);
		int minuteLength = dpToPx(this, 7);
		int boxHeight = dpToPx(this, 10);
		int ballSize = dpToPx(this, 14);							
		
		// Calculate actual width.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int screenWidth = display.getWidth();
		// For example, a 1080 px screen at density 3 loses 30 px on each side, leaving 1020 px
		// with the centre at 510.
		int actualWidth = screenWidth - dpToPx(this, 10) * 2;
		int centerX = actualWidth / 2;
		
		// Draw the progress background.
		RelativeLayout statusRow = new RelativeLayout(this);
		// progress is a percentage of the bar: "50" on a 1020 px bar gives a 510 px shaded
		// background.
		int progressWidth = (int)((0.01 * Integer.parseInt(match.progress)) * actualWidth);
		ImageView progressBg = new ImageView(this);
		ViewGroup.LayoutParams progressParams = new ViewGroup.LayoutParams(progressWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		
		progressBg.setLayoutParams(progressParams);
		progressBg.setBackgroundResource(R.drawable.cd);
		statusRow.addView(progressBg);
		
		// Draw the line.
		for(int i = 1; i < 18; i++) {
			// Draw the lines.
			if(i % 2 == 1) {				
				// Tick marks sit at i/18 of the width for i from 1 to 17, splitting the bar into
				// 18 equal parts, with i = 9 on the centre. Odd ticks are 7 dp tall starting 7 dp
				// down, and even ticks are 10 dp tall starting 4 dp down.
				View line = new View(this);
				RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(1, minuteLength);
				lineParams.setMargins((int)((1.0 * i / 18) * actualWidth), minuteLength, 0, 0);
				line.setBackgroundColor(Color.parseColor("black"));
				line.setLayoutParams(lineParams);
				statusRow.addView(line);					
			}
			else {
				View line = new View(this);
				RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(1, boxHeight);
				lineParams.setMargins((int)((1.0 * i / 18) * actualWidth), length, 0, 0);					
				line.setBackgroundColor(Color.parseColor("black"));
				line.setLayoutParams(lineParams);
				statusRow.addView(line);
			}						
			
		}
		
		// Draw center arrow line.
		ImageView centerLine = new ImageView(this);
		// The centre marker is 8 dp wide and 14 dp tall, shifted left by half its width so it is
		// centred on centerX.
		RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(width, ballSize);
		lineParams.setMargins(centerX - width/2, 0, 0, 0);
		centerLine.setLayoutParams(lineParams);
		centerLine.setImageResource(R.drawable.b2);								
		statusRow.addView(centerLine);
		
		// Add status row.
		statusBar.addView(statusRow);
		
		// Draw the events.
		List<MatchEvent> events = match.events;
		// Event icons go straight into statusBar rather than statusRow, so they overlay the row.
		// Types g and c get home or away drawables, rc gets one drawable for both sides, and any
		// other type gets an empty ImageView.
		for(int i = 0; i < events.size(); i++) {
			MatchEvent event = events.get(i);
			ImageView eventIcon = new ImageView(this);
			
			if(event.type.equals("g")) {
				if(event.home) {
					eventIcon.setImageResource(R.drawable.ci);						
				}
				else {
					eventIcon.setImageResource(R.drawable.ch);						
				}
			}
			else if(event.type.equals("c")) {
				if(event.home) {
					eventIcon.setImageResource(R.drawable.cf);						
				}
				else {
					eventIcon.setImageResource(R.drawable.ce);						
				}
			}
			else if(event.type.equals("rc")) {
				eventIcon.setImageResource(R.drawable.cp);
			}	
			
			// The left edge is the event's percentage position minus 10 dp: position 50 on a 1020
			// px bar at density 3 gives 510 - 30 = 480 px for a 42 px icon.
			int left = (int)((1.0 * event.position * 0.01) * actualWidth) - boxHeight;
			RelativeLayout.LayoutParams eventParams = new RelativeLayout.LayoutParams(ballSize, ballSize);
			eventParams.setMargins(left, 0, 0, 0);
			eventIcon.setLayoutParams(eventParams);
			statusBar.addView(eventIcon);
		}
		
		// Render match detail.
		if (this.match != null) {							
			// Penalties show as "[value]" only when non-null and non-empty. The status text maps
			// an empty or "null" status to e3, "full" to ec and "half" to dv, and adds a minute
			// mark to anything else, so "67" becomes "67'".
			ConfigHolder configHolder = new ConfigHolder(this.match);

			((TextView) findViewById(R.id.e5)).setText(this.match.league);
			((TextView) findViewById(R.id.e8)).setText(this.match.homeName);
			((TextView) findViewById(R.id.e_)).setText(this.match.awayName);
			((TextView) findViewById(R.id.e9)).setText(configHolder.match.homePenalty == null? "" : (configHolder.match.homePenalty.isEmpty() ? "" : "[" + configHolder.match.homePenalty + "]"));
			((TextView) findViewById(R.id.ea)).setText(configHolder.match.getAwayPenalty() == null? "" : (configHolder.match.getAwayPenalty().isEmpty() ? "" : "[" + configHolder.match.getAwayPenalty() + "]"));
			((TextView) findViewById(R.id.eb)).setText(this.match.homeGoals + " - " + this.match.awayGoals);

			((TextView) findViewById(R.id.eh)).setText(
					(configHolder.match.status.isEmpty()
							|| configHolder.match.status.equals("null")) ? MyApplication
							.getContext().getString(R.string.e3)
							: (configHolder.match.status.equals("full") ? MyApplication
									.getContext().getString(R.string.ec)
									: (configHolder.match.status
											.equals("half") ? MyApplication
											.getContext().getString(
													R.string.dv)
											: (configHolder.match.status + "'"))));

			// Show cards only when the value is valid.
			if(Match.hasValue(this.match.homeYellowCards)) {
				((TextView) findViewById(R.id.ec)).setText(this.match.homeYellowCards);
			} 
			else {
				((TextView) findViewById(R.id.ec)).setVisibility(View.GONE);
			}
			
			if(Match.hasValue(this.match.homeRedCards)) {
				((TextView) findViewById(R.id.ed)).setText(this.match.homeRedCards);
			}
			else {
				((TextView) findViewById(R.id.ed)).setVisibility(View.GONE);
			}
			
			((TextView) findViewById(R.id.ef)).setText(this.match.homeCorners);
			((TextView) findViewById(R.id.eg)).setText(this.match.formatStartTime());

			if(Match.hasValue(this.match.awayYellowCards)) {
				((TextView) findViewById(R.id.en)).setText(this.match.awayYellowCards);						
			}
			else {
				((TextView) findViewById(R.id.en)).setVisibility(View.GONE);
			}
			
			if(Match.hasValue(this.match.awayRedCards)) {
				((TextView) findViewById(R.id.el)).setText(this.match.awayRedCards);					
			}
			else {
				((TextView) findViewById(R.id.el)).setVisibility(View.GONE);
			}					
			
			((TextView) findViewById(R.id.ek)).setText(this.match.awayCorners);

			// Codes 0 and 2 show the pre-match summary and 1 the in-play one; any other code
			// leaves the ei text as it was.
			if (this.match.getStatusCode() == 0
					|| this.match.getStatusCode() == 2) {
				((TextView) findViewById(R.id.ei)).setText(this.match.getPreMatchSummary());
			} 
			else if (this.match.getStatusCode() == 1) {
				((TextView) findViewById(R.id.ei)).setText(this.match.getInPlaySummary());
			}

			((TextView) findViewById(R.id.er)).setText(this.match.getHomeDangerousAttacks());
			((TextView) findViewById(R.id.es)).setText(this.match.getAwayDangerousAttacks());
			// Each pair of counts becomes the layout weights of two bars, so the bars split the
			// row in proportion: 12 and 4 give a 3:1 split. When both are zero they become 1 and
			// 1, so the bars split evenly.
			int homeWeight = Integer.valueOf(this.match.getHomeDangerousAttacks());
			int awayWeight = Integer.valueOf(this.match.getAwayDangerousAttacks());
			if(homeWeight == 0 && awayWeight == 0) {
				homeWeight = 1;
				awayWeight = 1;
			}
			((LinearLayout.LayoutParams) findViewById(R.id.et).getLayoutParams()).weight = homeWeight;
			((LinearLayout.LayoutParams) findViewById(R.id.eu).getLayoutParams()).weight = awayWeight;

			((TextView) findViewById(R.id.ez)).setText(this.match.getHomeShotsOffTarget());
			((TextView) findViewById(R.id.f0)).setText(this.match
					.getAwayShotsOffTarget());
			homeWeight = Integer.valueOf(this.match.getHomeShotsOffTarget());
			awayWeight = Integer.valueOf(this.match.getAwayShotsOffTarget());
			if(homeWeight == 0 && awayWeight == 0) {
				homeWeight = 1;
				awayWeight = 1;
			}			
			((LinearLayout.LayoutParams) findViewById(R.id.f1).getLayoutParams()).weight = homeWeight;
			((LinearLayout.LayoutParams) findViewById(R.id.f2).getLayoutParams()).weight = awayWeight;

			((TextView) findViewById(R.id.ev)).setText(this.match
					.getHomeShots());
			((TextView) findViewById(R.id.ew)).setText(this.match
					.getAwayShots());
			homeWeight = Integer.valueOf(this.match.getHomeShots());
			awayWeight = Integer.valueOf(this.match.getAwayShots());
			if(homeWeight == 0 && awayWeight == 0) {
				homeWeight = 1;
				awayWeight = 1;
			}			
			((LinearLayout.LayoutParams) findViewById(R.id.ex).getLayoutParams()).weight = homeWeight;
			((LinearLayout.LayoutParams) findViewById(R.id.ey).getLayoutParams()).weight = awayWeight;

			((TextView) findViewById(R.id.f3)).setText(this.match
					.getHomePossession());
			((TextView) findViewById(R.id.f4)).setText(this.match
					.getAwayPossession());
			// Possession follows the same weighting rule; 60 and 40 give the bars 60% and 40% of
			// the row.
			homeWeight = Integer.valueOf(this.match.getHomePossession());
			awayWeight = Integer.valueOf(this.match.getAwayPossession());
			if(homeWeight == 0 && awayWeight == 0) {
				homeWeight = 1;
				awayWeight = 1;
			}			
			((LinearLayout.LayoutParams) findViewById(R.id.f5).getLayoutParams()).weight = homeWeight;
			((LinearLayout.LayoutParams) findViewById(R.id.f6).getLayoutParams()).weight = awayWeight;
			
			((TextView) findViewById(R.id.f8)).setText(this.match
					.getHomeAttacks());
			((TextView) findViewById(R.id.f9)).setText(this.match
					.getAwayAttacks());
			homeWeight = Integer.valueOf(this.match.getHomeAttacks());
			awayWeight = Integer.valueOf(this.match.getAwayAttacks());
			if(homeWeight == 0 && awayWeight == 0) {
				homeWeight = 1;
				awayWeight = 1;
			}			
			((LinearLayout.LayoutParams) findViewById(R.id.f_).getLayoutParams()).weight = homeWeight;
			((LinearLayout.LayoutParams) findViewById(R.id.fa).getLayoutParams()).weight = awayWeight;

			// The like icon and detail text are redrawn here as well, so the parsed like and
			// remarks state appears after each reply.
			MatchViews.setStatusIcon((ImageView)findViewById(R.id.e4), this.match);
			MatchViews.setDetailText((TextView) findViewById(R.id.e6), this.match);
		}
		
		// Load webviews
		if(this.match != null) {
			// The untagged bridge serves the stats and live pages. Each history page gets its own
			// tagged bridge, so getHome_or_away returns home, away or h2h.
			JsBridge bridge = new JsBridge(this);
			
			// History pages load only while loadHistory is set, and onResult clears it after the
			// first reply, so later renders leave the loaded pages as they are.
			if (flags.loadHistory) {
				JsBridge homeBridge = new JsBridge(this, "home");
				JsBridge awayBridge = new JsBridge(this, "away");
				JsBridge h2hBridge = new JsBridge(this, "h2h");
				homeView.addJavascriptInterface(homeBridge, "AndroidJS");
				WebSettings ws = homeView.getSettings();
				ws.setJavaScriptEnabled(true);
				ws.setAllowFileAccess(true);
				ws.setAllowUniversalAccessFromFileURLs(true);
				homeView.loadUrl("file:///android_asset/web/match_history.html");

				awayView.addJavascriptInterface(awayBridge, "AndroidJS");
				ws = awayView.getSettings();
				ws.setJavaScriptEnabled(true);
				ws.setAllowFileAccess(true);
				ws.setAllowUniversalAccessFromFileURLs(true);
				awayView.loadUrl("file:///android_asset/web/match_history.html");

				h2hView.addJavascriptInterface(h2hBridge, "AndroidJS");
				ws = h2hView.getSettings();
				ws.setJavaScriptEnabled(true);
				ws.setAllowFileAccess(true);
				ws.setAllowUniversalAccessFromFileURLs(true);
				h2hView.loadUrl("file:///android_asset/web/match_history.html");
				
				statsView.addJavascriptInterface(bridge, "AndroidJS");
				ws = statsView.getSettings();
				ws.setJavaScriptEnabled(true);
				ws.setAllowFileAccess(true);
				ws.setAllowUniversalAccessFromFileURLs(true);
				statsView.loadUrl("file:///android_asset/web/match_stats.html");
			}			
			if (flags.loadLiveStats) {
				liveStatsView.addJavascriptInterface(bridge, "AndroidJS");
				WebSettings ws = liveStatsView.getSettings();
				ws.setJavaScriptEnabled(true);
				ws.setAllowFileAccess(true);
				ws.setAllowUniversalAccessFromFileURLs(true);
				liveStatsView.loadUrl("file:///android_asset/web/live_stats.html");
			} 
			else {
				// After the first reply the live page is not reloaded; instead its
				// updateDangerousAttacks script function is called in the page already loaded.
				liveStatsView.loadUrl("javascript:updateDangerousAttacks()");
			}
		}
		
		if (flags.loadEvents) {
			// The event list adapter is rebuilt from the parsed history on each render.
			eventList.setAdapter(new EventListAdapter(this, this.match.history));
		}
		
		// Runs last so the empty view reflects the new history size.
		updateEmptyView();
	}	
	
	public final class JsBridge {
		private Activity activity;
		private String homeOrAway;
		private JSONObject i18nJson;
		
		public JsBridge(Activity activity) {
			this.activity = activity;
			// The localized strings are built once per bridge, and getI18nJson returns them as
			// JSON text.
			i18nJson = new LocalizedStringsBuilder(MatchDetailActivity.this).buildWebMatchStrings();
		}
		
		public JsBridge(Activity activity, String homeOrAway) {
			this.activity = activity;
			this.homeOrAway = homeOrAway;	
			i18nJson = new LocalizedStringsBuilder(MatchDetailActivity.this).buildWebMatchStrings();
		}		
	
		@JavascriptInterface
		public final void startSignup() {
			Intent intent = new Intent(activity, ProfileActivity.class);
	        activity.startActivity(intent);
		}
		
		@JavascriptInterface
		public final String getLiveStats(String stat, String team) {
			List<MatchStat> stats = null;
			
			if(match == null || match.attacks == null) {
				return (new JSONArray()).toString();
			}			
			
			if(stat.equals("attacks")) {
				if(team.equals("home")) {
					stats =  match.attacks;
					return Match.toStatsJson(stats, true);
				}
				else {
					stats =  match.attacks;
					return Match.toStatsJson(stats, false);
				}
			}
			else if(stat.equals("dangerous_attacks")) {
				if(team.equals("home")) {
					stats =  match.dangerousAttacks;
					return Match.toStatsJson(stats, true);
				}
				else {
					stats =  match.dangerousAttacks;
					return Match.toStatsJson(stats, false);
				}				
			}
			else if(stat.equals("shoot_on_target")) {
				if(team.equals("home")) {
					stats =  match.shotsOnTarget;
					return Match.toStatsJson(stats, true);
				}
				else {
					stats =  match.shotsOnTarget;
					return Match.toStatsJson(stats, false);
				}
			}
			else if(stat.equals("shoot_off_target")) {
				if(team.equals("home")) {
					stats =  match.shotsOffTarget;
					return Match.toStatsJson(stats, true);
				}
				else {
					stats =  match.shotsOffTarget;
					return Match.toStatsJson(stats, false);
				}
			}
			
			return null;
		}		
		
		@JavascriptInterface
		public final String getMatchHistoryJson() {
			// parseMatch sets matchHistoryJson only when the mhs key is present, so a reply
			// without it leaves the earlier value in place.
			return (match == null || match.matchHistoryJson == null) ? null : match.matchHistoryJson;
		}
		
		@JavascriptInterface
		public final String getMatchJson() {
			return (match == null) ? null : match.toJsonCache();
		}
		
		@JavascriptInterface
		public final String getLanguage() {
			return UserSession.getSiteLanguageId();
		}
		
		@JavascriptInterface
		public final String getUserCanViewData() {
			// Returned as the text "1" or "0" for the page to compare.
			return UserSession.getInstance().isPremium() ? "1" : "0";
		}
		
		@JavascriptInterface
		public final String getHome_or_away() {
			// Null on the untagged bridge used by the stats and live pages.
			return homeOrAway;
		}
		
		@JavascriptInterface
		public final String getI18nJson() {
			return i18nJson.toString();
		}		
	}		
	
	@Override
	public void onClick(View v) {
		// One switch handles every view registered in onCreate.
		switch (v.getId()) {
		case R.id.fe:
		case R.id.fh:
		case R.id.fk:
		case R.id.fn:
		case R.id.fq:
		case R.id.ft:
			// Only level-1 tabs are styled here. Unselected underlines become INVISIBLE rather than
			// GONE, so they keep their layout space; unselected panels are GONE.
			selectedTab = findTab(v.getId());
			for(TabConfig tab: this.tabs) {
				if(tab.kind == 1) {
					if(tab.tabId == selectedTab.tabId) {
						((TextView) findViewById(tab.textId)).setTextColor(getResources().getColor(R.color.ai));
						findViewById(tab.panelId).setVisibility(View.VISIBLE);
						findViewById(tab.underlineId).setVisibility(View.VISIBLE);
					}
					else {
						((TextView) findViewById(tab.textId)).setTextColor(getResources().getColor(R.color.aj));
						findViewById(tab.panelId).setVisibility(View.GONE);
						findViewById(tab.underlineId).setVisibility(View.INVISIBLE);
					}
				}
			}
			
			// The newly selected top tab's children are restyled afterwards, and the stats tab
			// also refills its list from the current match.
			updateTabStyles();
			updateEmptyView();
			
			if(v.getId() == R.id.fn) {
				updateStatsTabs();
			}
			break;
		case R.id.qt:
		case R.id.qv:	
		case R.id.qx:
		case R.id.qz:
		case R.id.mz:
		case R.id.n1:
		case R.id.n3:	
		case R.id.n5:
		case R.id.hk:
		case R.id.hm:
		case R.id.ho:
			// The clicked child id is stored on whichever top tab is currently selected; these ids
			// are children of the match, discipline and odds tabs.
			selectedTab.selectedChildId = v.getId();
			updateTabStyles();
			updateEmptyView();
			break;
		case R.id.h0:
		case R.id.h2:	
		case R.id.h4:
		case R.id.h6:
			selectedTab.selectedChildId = v.getId();
			updateTabStyles();
			updateEmptyView();
			// Stats children also swap the list contents and headers.
			updateStatsTabs();
			break;
		case R.id.d5:
			// A manual refresh is refused while a polled or manual request is still running.
			if(refreshing) {
				Toast.makeText(this, R.string.dn, Toast.LENGTH_SHORT).show();
				return;
			}
			
			fetchMatch();
			break;
		case R.id.hg:
			showAlternate = !showAlternate;
			updateStatsTabs();
			break;
		case R.id.cw:			
			// Returns RESULT_OK with an empty Intent to the calling activity.
			setResult(RESULT_OK, new Intent());
			this.finish();
			break;
		case R.id.qr:
			likeMatch();
			break;
		case R.id.qs:
			remarkMatch();
			break;
		case R.id.d9:
			// Hides the keyboard using the root of the d8 view.
			KeyboardHelper.hideKeyboard(findViewById(R.id.d8).getRootView(), this);
			break;
		}
	}
	
	/**
	 * fetchMatch and renderMatch read these flags to choose what is requested and which web pages
	 * are loaded. onResult clears loadLiveStats and loadHistory after the first reply.
	 */
	public final class ViewFlags {
		boolean loadMatch = true;
		boolean loadEvents = true;
		boolean loadLiveStats = true;
		boolean loadHistory = true;
		boolean loadExtras = true;
	}

	
	@Override
	public void onResult(Bundle resultBundle) {
		refreshing = false;
		refreshTick = 0;
		
		boolean success = resultBundle.getBoolean("success", false);
		String jsonString = resultBundle.getString("result", null);
		String error = success ? "Failed" : "Network Error";
		
		if(pullRefresh != null) {
			pullRefresh.refreshComplete();
		}
		
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}

		// A null result skips parsing, and a body that fails to parse is not rendered.
		if(jsonString != null) {
			Match match = parseMatch(jsonString);
			if(match != null) {
				ItemCache itemCache = ItemCache.getInstance();
				boolean hasMoreUpdate = false;
				if(match != null) {
					Match old = itemCache.get(match.id);
					// The cache entry is replaced only by newer data: no entry, an entry without a
					// stamp, or an earlier stamp. If the cache already holds this same instance
					// the stamps are equal and nothing is put, but that entry already carries the
					// new fields.
					hasMoreUpdate = old == null 
							|| (old.updatedAt == null ? match.updatedAt != null : old.updatedAt.compareTo(match.updatedAt) < 0);
				}
				if(hasMoreUpdate)	{
					// Stored under the bare match id, not under ItemCache.PREFIX.
					itemCache.cache.put(match.id, match);
				}
				this.match = match;
				
				// renderMatch runs before updateStatsTabs, so both draw from the same parsed
				// match.
				renderMatch();
				
				// Update stats if any.
				updateStatsTabs();
			}
		}
		
		if(!success) {	
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}
		
		// Cancel all load stats.
		flags.loadLiveStats = false;
		// Cleared even when the reply failed, so history and live pages load only during the first
		// reply's handling.
		flags.loadHistory = false;
		
		
		if(this.match == null) {
			return;
		}
		
		// A finished match (status full or Full) stops polling and the wheel; pull-to-refresh and
		// the refresh button still work.
		boolean isFinished =  match.status == null ? false : (match.status.equals("full") || match.status.equals("Full"));
		if(isFinished) {
			handler.removeCallbacks(refreshTask);
			progressWheel.stopSpinning();
		}		
	}
	
	@Override
	public final boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// A pull may start only when the content is scrolled to its top, as decided by the
		// library's default check.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
	}
	

	/**
	 * Fills the current match object in place and returns that same object, so callers and the
	 * cache see one shared instance. updatedAt is stamped last, once the whole payload is read. A
	 * payload that throws partway returns null: fields read before the failing key keep their new
	 * values, fields after it keep the old ones, and the match keeps its old stamp.
	 */
	private Match parseMatch(String jsonString) {
		JSONArray statRow;

		// Parsing writes into this.match and creates it only if none exists.
		if (match == null) {
			match = new Match();
		}
		JSONObject json = null;
		try {
			// getString and getJSONArray throw on a missing key, which ends parsing through the
			// outer catch.
			json = new JSONObject(jsonString).getJSONObject("data");

			match.id = json.getString("id");
			match.league = json.getString("l");
			match.setHomeName(json.getString("h"));
			match.setAwayName(json.getString("a"));
			match.homeCorners = json.getString("hc");
			match.awayCorners = json.getString("ac");
			match.homeGoals = json.getString("hg");
			match.awayGoals = json.getString("ag");
			match.homeYellowCards = json.getString("hyc");
			match.awayYellowCards = json.getString("ayc");
			match.homeRedCards = json.getString("hrc");
			match.awayRedCards = json.getString("arc");

			// stm is in seconds, and a missing or non-numeric value gives 0, the epoch. For
			// example, 1500000000 becomes 1500000000000 ms, formatted in the device's default time
			// zone.
			long stm = json.optLong("stm") * 1000;
			DateTime kickOff = new DateTime(stm);
			match.setStartTime(kickOff.toString("yyyy-MM-dd HH:mm:ss"));

			match.status = json.getString("sta");

			match.goalsLine = json.getString("gh");
			match.inPlayGoalsLine = json.getString("igh");

			// set the handicap
			match.handicapLine = json.getString("han");

			match.inPlayHandicapLine = json.getString("ih");
			match.cornersLine = json.getString("ch");
			match.inPlayCornersLine = json.getString("ich");

			match.progress = json.getString("perc");

			// set match history json
			if (json.has("mhs")) {
				match.matchHistoryJson = json.getString("mhs");
			}

			// set the like state
			String like = json.getString("ul");
			// Only "1" or "true" after trimming means liked; any other value clears it.
			if (like.trim().equals("1")
					|| like.trim().equals("true"))
				match.liked = true;
			else
				match.liked = false;

			// set remarks text
			String remarks = json.getString("ur");
			// An empty remark string keeps the remarks already on the match.
			if (!remarks.isEmpty()) {
				match.remarks = remarks;
			}

			match.gameLive = json.getString("gl").trim();

			String hp = json.getString("hp");
			// A literal "null" home penalty becomes an empty string, while the away penalty is
			// stored as sent.
			match.homePenalty = hp.equals("null") ? "" : hp;
			match.awayPenalty = json.getString("ap");

			// match events
			match.events = new ArrayList<MatchEvent>();
			JSONArray eventsJson = json.getJSONArray("gce");
			for (int i = 0; i < eventsJson.length(); i++) {
				MatchEvent event = new MatchEvent();
				JSONObject eventJson = eventsJson.getJSONObject(i);
				String type = eventJson.getString("tp");
				String isHome = eventJson.getString("h");
				String time = eventJson.getString("t");
				String position = eventJson.getString("pe");
				// In events, an h value of "h" means home; history rows below use "home" instead.
				event.home = isHome.equals("h");
				event.type = type;
				// Stoppage time such as "45+2" keeps only the part before the plus, giving 45. pe
				// must be an integer percentage, because renderMatch uses it to place the icon.
				event.minute = time.contains("+") ? Integer.parseInt(time
						.split("\\+")[0]) : Integer.parseInt(time);
				event.position = Integer.parseInt(position);
				match.events.add(event);
			}
			Collections.reverse(match.events);

			// match history
			match.history = new ArrayList<MatchEvent>();
			JSONArray historyJson = json.getJSONArray("his");
			for (int i = 0; i < historyJson.length(); i++) {
				MatchEvent event = new MatchEvent();
				JSONObject eventJson = historyJson.getJSONObject(i);
				String time = eventJson.getString("t");
				String status = eventJson.getString("st");
				String isHome = eventJson.getString("h");
				String result = eventJson.getString("r");
				String halfInfo = null;

				if (eventJson.has("hf"))
					halfInfo = eventJson.getString("hf");

				// History rows reuse MatchEvent: t goes into type and st into kind, r is turned
				// into plain text by Html.fromHtml, and hf is optional.
				event.home = isHome.equals("home");
				event.type = time;
				event.kind = status;
				event.text = Html.fromHtml(result).toString();
				event.half = halfInfo;
				match.history.add(event);
			}

			// Each stat row is parsed on its own, so a malformed row is logged and skipped while
			// the others are kept; a missing array key still aborts the whole parse.
			JSONArray statsJson = json.getJSONArray("ats");
			match.attacks = new ArrayList<MatchStat>();
			for (int i = 0; i < statsJson.length(); i++) {
				statRow = statsJson.getJSONArray(i);
				MatchStat stat = new MatchStat();
				try {
					stat.parseJson(statRow);
					match.attacks.add(stat);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Attacks, dangerous attacks and both shot lists are re-sorted with sortStats, while
			// possession keeps payload order.
			match.attacks = match.sortStats(match.attacks);

			statsJson = json.getJSONArray("dats");
			match.dangerousAttacks = new ArrayList<MatchStat>();
			for (int i = 0; i < statsJson.length(); i++) {
				statRow = statsJson.getJSONArray(i);
				MatchStat stat = new MatchStat();
				try {
					stat.parseJson(statRow);
					match.dangerousAttacks.add(stat);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			match.dangerousAttacks = match.sortStats(match.dangerousAttacks);

			statsJson = json.getJSONArray("ofsts");
			match.shotsOffTarget = new ArrayList<MatchStat>();
			for (int i = 0; i < statsJson.length(); i++) {
				statRow = statsJson.getJSONArray(i);
				MatchStat stat = new MatchStat();
				try {
					stat.parseJson(statRow);
					match.shotsOffTarget.add(stat);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			match.shotsOffTarget = match.sortStats(match.shotsOffTarget);

			statsJson = json.getJSONArray("onsts");
			match.shotsOnTarget = new ArrayList<MatchStat>();
			for (int i = 0; i < statsJson.length(); i++) {
				statRow = statsJson.getJSONArray(i);
				MatchStat stat = new MatchStat();
				try {
					stat.parseJson(statRow);
					match.shotsOnTarget.add(stat);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			match.shotsOnTarget = match.sortStats(match.shotsOnTarget);

			statsJson = json.getJSONArray("poss");
			match.possession = new ArrayList<MatchStat>();
			for (int i = 0; i < statsJson.length(); i++) {
				statRow = statsJson.getJSONArray(i);
				MatchStat stat = new MatchStat();
				try {
					stat.parseJson(statRow);
					match.possession.add(stat);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// All eight odds arrays are read before any is loaded, so a missing key aborts before
			// the odds lists change.
			JSONArray asianHandicap = json.getJSONArray("hans");
			JSONArray goals = json.getJSONArray("hangs");
			JSONArray corners = json.getJSONArray("hancs");
			JSONArray odds = json.getJSONArray("odds");
			JSONArray asianHandicapHalf = json.getJSONArray("hansh");
			JSONArray goalsHalf = json.getJSONArray("hangsg");
			JSONArray cornersHalf = json.getJSONArray("hancsh");
			JSONArray oddsHalf = json.getJSONArray("oddsh");

			// Load odds.
			match.loadOdds(odds, "fulltime");
			match.loadOdds(asianHandicap, "asian_handicap");
			match.loadOdds(goals, "goals");
			match.loadOdds(corners, "corners");
			match.loadOdds(oddsHalf, "halftime");
			match.loadOdds(asianHandicapHalf, "asian_handicap_half");
			match.loadOdds(goalsHalf, "goals_half");
			match.loadOdds(cornersHalf, "corners_half");
			match.updatedAt = DateTime.now();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return match;
	}
	
   /**
    * Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 2.75 is 27.5,
    * giving 28 px.
    */
   private static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }	
}
