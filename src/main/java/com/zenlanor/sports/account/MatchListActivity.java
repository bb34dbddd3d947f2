/*
 * Shows one league, named by the id and name extras, under two top tabs: a paged match schedule
 * and a stats tab with table, corner and card sub tabs. onCreate fetches the schedule's first page
 * into matchCallback. ScrollLoader reads and writes the package-private loading, currentPage,
 * totalPages, footer, listView and leagueId fields and asks pageCallback to append later pages.
 * Stats replies go through StatsCallback, which stores the data object in one of three JSON fields
 * and loads a local HTML page into the matching WebView. That page reads the JSON back through the
 * JsBridge exposed as AndroidJS. onClick switches tabs, and sub-tab clicks fetch each stats type
 * whose field is still null.
 */
package com.zenlanor.sports.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zenlanor.sports.a.Match;
import com.zenlanor.sports.a.TabConfig;
import com.zenlanor.sports.adapter.MatchListAdapter;
import com.zenlanor.sports.network.HttpTask;
import com.zenlanor.sports.network.ResultListener;
import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.util.KeyboardHelper;
import com.zenlanor.sports.util.LocalizedStringsBuilder;
import com.zenlanor.sports.util.MatchListController;
import com.zenlanor.sports.util.MatchParser;
import com.zenlanor.sports.util.UrlBuilder;
import com.zenlanor.sports.view.PullUpLoadListViewFooter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchListActivity extends BaseActivity implements View.OnClickListener
{
    private WebView tableWebView;
    private WebView cornerWebView;
    private WebView cardWebView;
    /**
     * Set by StatsCallback from the reply's data object and read by JsBridge; each of these three
     * stays null until its reply parses, which onClick checks to decide whether to fetch.
     */
    private JSONObject leagueTableJson;
    private JSONObject leagueCornerJson;
    private JSONObject leagueCardJson;
    /**
     * Replaced by matchCallback on the first reply; pageCallback appends later pages to it.
     */
    private MatchListAdapter adapter;
    private List<TabConfig> tabs;
    /**
     * The top tab whose panel is shown; updateTabColors and updateSubTabs both read it, so it must
     * be set before either runs.
     */
    private TabConfig selectedTab;
    /**
     * True until the first top-tab click, which then also draws the sub-tab highlight and fetches
     * the league table.
     */
    private boolean firstLoad = true;
    /**
     * Package-private, together with leagueId, footer, pageCallback, loading and the page
     * counters, so that ScrollLoader can use it directly.
     */
    SwipeMenuListView listView;
    String leagueId;
    private ResultListener matchCallback = new ResultListener()
    {
        @Override
        public final void onResult(Bundle bundle)
        {
            // Starts empty, so a reply that fails part-way still installs an adapter holding the
            // matches parsed before the failure.
            List<Match> matches = new ArrayList<Match>();
            try
            {
                String result = bundle.getString("result");
                JSONObject resp = new JSONObject(result);
                // Pagination is optional: without it currentPage and totalPages keep 0 and 1, so
                // ScrollLoader still asks for page 1.
                if (resp.has("pagination"))
                {
                    JSONObject pg = resp.getJSONObject("pagination");
                    currentPage = pg.getInt("current");
                    totalPages = pg.getInt("pages");
                }
                JSONObject data = resp.getJSONObject("data");
                JSONArray array = data.getJSONArray("matches");
                for (int i = 0; i < array.length(); i++)
                {
                    matches.add(MatchParser.parseMatch(array.getJSONObject(i)));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(MatchListActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
            // Set after a failure too, so that later pages have an adapter to be added to.
            adapter = new MatchListAdapter(MatchListActivity.this, matches);
            listView.setAdapter(adapter);
            // Clearing the flag lets ScrollLoader request the next page.
            loading = false;
        }
    };
    /**
     * Created by ScrollLoader on the first next-page request, which is what leads to pageCallback
     * running, so pageCallback can use it.
     */
    PullUpLoadListViewFooter footer;
    ResultListener pageCallback = new ResultListener()
    {
        @Override public final void onResult(Bundle bundle)
        {
            List<Match> matches = new ArrayList<Match>();
            try
            {
                // A failed request has no result: it is read as an empty reply.
                String result = bundle.getString("result", "{}");
                JSONObject resp = new JSONObject(result);
                if (resp.has("pagination"))
                {
                    JSONObject pg = resp.getJSONObject("pagination");
                    currentPage = pg.getInt("current");
                    totalPages = pg.getInt("pages");
                }
                JSONObject data = resp.getJSONObject("data");
                JSONArray array = data.getJSONArray("matches");
                for (int i = 0; i < array.length(); i++)
                {
                    matches.add(MatchParser.parseMatch(array.getJSONObject(i)));
                }

                // Matches are added only when the whole reply parsed.
                adapter.addAll(matches);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            loading = false;
            // After each page reply the footer leaves its LOADING state and shows END with an
            // empty label.
            footer.setState(PullUpLoadListViewFooter.State.END, "");
        }
    };

    private ResultListener noopCallback = new ResultListener()
    {
        @Override
        public final void onResult(Bundle bundle)
        {

        }
    };

    boolean loading = false;
    /**
     * Paging state shared with ScrollLoader: currentPage is the last page requested or reported
     * and totalPages the reported count, so a first scroll can request a page before any reply
     * reports one.
     */
    int currentPage = 0, totalPages = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a5);

        Intent it = getIntent();
        leagueId = it.getStringExtra("id");
        String leagueName = it.getStringExtra("name");

        TextView title = (TextView) findViewById(R.id.d4);
        title.setText(leagueName);
        listView = (SwipeMenuListView) findViewById(R.id.dg);

        tabs = new ArrayList<TabConfig>(2);
        // updateSubTabs reads selectedBackground, normalBackground and hasPanel from the sub-tab
        // configs built below.
        TabConfig match = new TabConfig(R.id.d_, R.id.df, R.id.da, R.id.db);
        TabConfig stats = new TabConfig(R.id.dc, R.id.dh, R.id.dd, R.id.de);
        // raw view id: its resource name is a Java keyword
        stats.addSubTab(new TabConfig(R.id.di, 2131689634, R.id.dj, R.drawable.gt, R.drawable.gu, true));
        stats.addSubTab(new TabConfig(R.id.dk, R.id.dq, R.id.dl, R.drawable.gw, R.drawable.gx, true));
        stats.addSubTab(new TabConfig(R.id.dm, R.id.ds, R.id.dn, R.drawable.gy, R.drawable.gz, true));
        // The table sub tab starts selected, so the first updateSubTabs highlights it and shows
        // its panel.
        stats.selectedChildId = R.id.di;

        tabs.add(match);
        tabs.add(stats);

        // Registers every top tab and every sub tab with onClick.
        for (TabConfig tab : tabs)
        {
            View view = findViewById(tab.tabId);
            view.setOnClickListener(this);

            if (tab.subTabs != null)
            {
                for (TabConfig config : tab.subTabs)
                {
                    findViewById(config.tabId).setOnClickListener(this);
                }
            }
        }

        // The match tab starts selected; updateTabColors needs selectedTab to be non-null.
        selectedTab = findTab(R.id.d_);
        updateTabColors();

        Intent intent = new Intent(this, HttpTask.class);
        // currentPage is still 0 here, so the first schedule request asks for page 0.
        intent.putExtra("url", UrlBuilder.buildScheduleUrl(leagueId, currentPage));
        intent.putExtra("method", "GET");
        // Set before execute so that ScrollLoader sends no page request while the first one is
        // running.
        loading = true;

        new HttpTask(matchCallback).execute(intent);

        MatchListController controller = new MatchListController(this, listView);
        controller.setup();

        listView.setOnScrollListener(new ScrollLoader(this));

        tableWebView = (WebView) findViewById(R.id.dp);
        cornerWebView = (WebView) findViewById(R.id.dr);
        cardWebView = (WebView) findViewById(R.id.dt);

        findViewById(R.id.cw).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                finish();
            }
        });

        findViewById(R.id.d9).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                KeyboardHelper.hideKeyboard(findViewById(R.id.d8).getRootView(), MatchListActivity.this);
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.d_:
            case R.id.dc:
                // findTab matches only top tabs, so this branch is the only one that changes
                // selectedTab.
                selectedTab = findTab(view.getId());
                updateTabColors();
                // The first top-tab click, even on the match tab, draws the sub-tab highlight and
                // fetches the league table.
                if (firstLoad)
                {
                    firstLoad = false;
                    updateSubTabs();
                    Intent intent = new Intent(this, HttpTask.class);
                    intent.putExtra("url", UrlBuilder.buildTableUrl(leagueId, "table"));
                    intent.putExtra("method", "GET");
                    new HttpTask(new StatsCallback(tableWebView, "table")).execute(intent);
                }
                break;
            // the sub tab cases fall through: missing stats are loaded, then the sub tab is selected
            case R.id.di:
                // Example: clicking di when only the table has loaded skips the table request,
                // falls through to fetch corner and card, and then selects di.
                if (leagueTableJson == null)
                {
                    Intent intent = new Intent(this, HttpTask.class);
                    intent.putExtra("url", UrlBuilder.buildTableUrl(leagueId, "table"));
                    intent.putExtra("method", "GET");
                    new HttpTask(new StatsCallback(tableWebView, "table")).execute(intent);
                }
            case R.id.dk:
                if (leagueCornerJson == null)
                {
                    Intent intent = new Intent(this, HttpTask.class);
                    intent.putExtra("url", UrlBuilder.buildTableUrl(leagueId, "corner"));
                    intent.putExtra("method", "GET");
                    new HttpTask(new StatsCallback(cornerWebView, "corner")).execute(intent);
                }
            case R.id.dm:
                if (leagueCardJson == null)
                {
                    Intent intent = new Intent(this, HttpTask.class);
                    intent.putExtra("url", UrlBuilder.buildTableUrl(leagueId, "card"));
                    intent.putExtra("method", "GET");
                    new HttpTask(new StatsCallback(cardWebView, "card")).execute(intent);
                }
                // The clicked sub-tab id becomes selectedChildId, which updateSubTabs compares
                // each sub tab against.
                selectedTab.selectedChildId = view.getId();
                updateSubTabs();
                break;
        }
    }

    /**
     * A linear search over the top-level tabs only; a sub-tab id or an unknown id returns null.
     */
    private TabConfig findTab(int tabId)
    {
        for (TabConfig config : tabs)
        {
            if (config.tabId == tabId)
            {
                return config;
            }
        }
        return null;
    }

    /**
     * Only tabs of kind 1 are restyled. The selected one gets colour ai and a visible panel and
     * underline. The others get colour aj, a gone panel and an invisible underline that still
     * takes up its space.
     */
    private void updateTabColors()
    {
        for (TabConfig tab : tabs)
        {
            if (tab.kind == 1)
            {
                if (tab.tabId == selectedTab.tabId)
                {
                    TextView tv = (TextView) findViewById(tab.textId);
                    tv.setTextColor(getResources().getColor(R.color.ai));
                    findViewById(tab.panelId).setVisibility(View.VISIBLE);
                    findViewById(tab.underlineId).setVisibility(View.VISIBLE);
                }
                else
                {
                    TextView tv = (TextView) findViewById(tab.textId);
                    tv.setTextColor(getResources().getColor(R.color.aj));
                    findViewById(tab.panelId).setVisibility(View.GONE);
                    findViewById(tab.underlineId).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Does nothing when the selected tab has no sub tabs.
     */
    private void updateSubTabs()
    {
        if (selectedTab.subTabs != null)
        {
            for(TabConfig config : selectedTab.subTabs)
            {
                if (config.tabId == selectedTab.selectedChildId)
                {
                    findViewById(config.tabId).setBackgroundResource(config.selectedBackground);
                    TextView tv = (TextView) findViewById(config.textId);
                    tv.setTextColor(getResources().getColor(R.color.af));
                    if (config.hasPanel)
                    {
                        findViewById(config.panelId).setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    findViewById(config.tabId).setBackgroundResource(config.normalBackground);
                    TextView tv = (TextView) findViewById(config.textId);
                    tv.setTextColor(getResources().getColor(R.color.ai));
                    // The null check skips a panel id that cannot be found in this layout.
                    if (config.hasPanel && findViewById(config.panelId) != null)
                    {
                        findViewById(config.panelId).setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Exposed to the stats pages' JavaScript as AndroidJS; each getter returns one stored JSON
     * object as a string, and the localized strings are built once per bridge.
     */
    public final class JsBridge
    {
        private Activity activity;
        private JSONObject i18nJson;

        public JsBridge(Activity activity)
        {
            this.activity = activity;
            LocalizedStringsBuilder builder = new LocalizedStringsBuilder(MatchListActivity.this);
            i18nJson = builder.buildLeagueTableStrings();
        }

        @JavascriptInterface
        public final String getLeagueTableJson()
        {
            return leagueTableJson.toString();
        }

        @JavascriptInterface
        public final String getLeagueCornerJson()
        {
            return leagueCornerJson.toString();
        }

        @JavascriptInterface
        public final String getLeagueCardJson()
        {
            return leagueCardJson.toString();
        }

        @JavascriptInterface
        public final String getI18nJson()
        {
            return i18nJson.toString();
        }
    }

    /**
     * Reply handler for one stats type: type chooses which JSON field is filled and which asset
     * page is loaded into webView.
     */
    final class StatsCallback implements ResultListener
    {
        private WebView webView;
        private String type;

        public StatsCallback(WebView webView, String type)
        {
            this.webView = webView;
            this.type = type;
        }

        @Override
        public final void onResult(Bundle bundle)
        {
            try
            {
                // A failed request has no result: it is read as an empty reply.
                String result = bundle.getString("result", "{}");
                JSONObject resp = new JSONObject(result);

                // A new bridge is added on every reply and replaces any earlier AndroidJS object
                // on this WebView; it becomes visible to the page on the next load, which loadUrl
                // below performs.
                JsBridge br = new JsBridge(MatchListActivity.this);
                webView.addJavascriptInterface(br, "AndroidJS");
                WebSettings set = webView.getSettings();
                set.setJavaScriptEnabled(true);
                set.setAllowFileAccess(false);
                set.setAllowFileAccessFromFileURLs(false);
                set.setAllowUniversalAccessFromFileURLs(false);
                if (type.equals("table"))
                {
                    // The field is set before loadUrl so the page's getter finds the data; a reply
                    // without a data object throws here, and then no page is loaded.
                    leagueTableJson = resp.getJSONObject("data");
                    webView.loadUrl("file:///android_asset/web/league_table.html");
                }
                else if (type.equals("corner"))
                {
                    leagueCornerJson = resp.getJSONObject("data");
                    webView.loadUrl("file:///android_asset/web/league_corner.html");
                }
                else if (type.equals("card"))
                {
                    leagueCardJson = resp.getJSONObject("data");
                    webView.loadUrl("file:///android_asset/web/league_card.html");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

}
