/*
 * Walks the league browser from MainActivity's continent and popular-league grids down to a
 * league's schedule. It then checks the league screen's paging, its swipe menu and its stats web
 * pages. Last comes the match detail screen: its content, polling, refresh and rollback on
 * failure. Each step clicks, reads the started intent with next and builds the next activity from
 * that intent. Tests change the server's page size, clock offset and availability, and these are
 * put back after each test. The clock offset moves the server's time to a chosen minute of a
 * match. Web pages are checked by their loaded URL and by calling the AndroidJS bridge through
 * reflection.
 */
package com.zenlanor.sports.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.sports.AppTestBase;
import com.zenlanor.sports.a.Match;
import com.zenlanor.sports.common.ItemCache;
import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.util.UserSession;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.concurrent.CountDownLatch;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** League browser, league screen and match detail, driven from their screens. */
public class LeagueAndDetailScreensTest extends AppTestBase {

    /**
     * Runs even when a test fails, so a changed page size, clock or outage does not carry into the
     * next test.
     */
    @After
    public void resetServer() {
        server.setPageSize(20);
        server.setClockOffsetSeconds(0);
        server.setUnavailable(false);
    }

    /**
     * Takes the next started intent off the queue and fails unless it targets the expected
     * activity.
     */
    private static Intent next(android.app.Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens MatchListActivity with the league's id and name as extras. It returns once the list
     * has an adapter and loading is false, so the first page is in.
     */
    private static MatchListActivity openLeague(String id, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchListActivity.class)
                .putExtra("id", id).putExtra("name", name);
        MatchListActivity league = Robolectric.buildActivity(MatchListActivity.class, intent).setup().get();
        waitFor("the schedule", () -> league.listView.getAdapter() != null && !league.loading);
        return league;
    }

    @Test
    public void leagueBrowserLeadsFromContinentsAndPopularLeaguesToSchedules() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking R.id.k9 posts work, so the main looper is idled before the grids are read.
        main.findViewById(R.id.k9).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView popular = (GridView) main.findViewById(R.id.le);
        waitFor("popular leagues", () -> popular.getAdapter() != null);
        // Four popular leagues are fetched and also written to prefs with a last-update time,
        // which the cache test relies on.
        assertEquals(4, popular.getAdapter().getCount());
        assertTrue(UserSession.getInstance().prefs.getString("league_popular", "").contains("Westmark Premier Division"));
        assertNotNull(UserSession.getInstance().prefs.getString("league_popular_last_update", null));

        GridView continents = (GridView) main.findViewById(R.id.lc);
        // Continent position 1 is Europe, which is passed on as the name extra.
        continents.performItemClick(continents.getChildAt(1), 1, 0);
        Intent intent = next(main, LeagueActivity.class);
        assertEquals("Europe", intent.getStringExtra("name"));
        LeagueActivity countries = Robolectric.buildActivity(LeagueActivity.class, intent).setup().get();
        ListView countryList = (ListView) countries.findViewById(R.id.d7);
        waitFor("countries", () -> countryList.getAdapter() != null);
        assertEquals("Europe", text(countries, R.id.d4));
        assertEquals(3, countryList.getAdapter().getCount());

        // The first country is Westmark, which has two leagues. Position 1 is the Second Division.
        countryList.performItemClick(countryList.getChildAt(0), 0, 0);
        CountryActivity leagues = Robolectric.buildActivity(CountryActivity.class, next(countries, CountryActivity.class)).setup().get();
        ListView leagueList = (ListView) leagues.findViewById(R.id.du);
        waitFor("leagues", () -> leagueList.getAdapter() != null);
        assertEquals("Westmark", text(leagues, R.id.d4));
        assertEquals(2, leagueList.getAdapter().getCount());
        leagueList.performItemClick(leagueList.getChildAt(1), 1, 0);
        assertEquals("Westmark Second Division", next(leagues, MatchListActivity.class).getStringExtra("name"));

        // Popular position 1 opens the schedule of the league with id "21".
        popular.performItemClick(popular.getChildAt(1), 1, 0);
        assertEquals("21", next(main, MatchListActivity.class).getStringExtra("id"));
    }

    @Test
    public void popularLeaguesComeFromTheCacheForAnHour() throws Exception {
        // A 59-minute-old cache is inside the hour, so the grid shows the cached single league
        // without asking the server.
        UserSession.getInstance().prefs.edit().putString("league_popular", "[{\"id\":\"99\",\"name\":\"Cached League\"}]")
                .putString("league_popular_last_update", org.joda.time.DateTime.now().minusMinutes(59).toString("yyyy-MM-dd HH:mm:ss")).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.k9).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cached League", ((JSONObject) ((GridView) main.findViewById(R.id.le)).getAdapter().getItem(0)).getString("name"));

        // At 61 minutes the cache is stale.
        UserSession.getInstance().prefs.edit().putString("league_popular_last_update",
                org.joda.time.DateTime.now().minusMinutes(61).toString("yyyy-MM-dd HH:mm:ss")).commit();
        // Switching to R.id.k0 and back to R.id.k9 shows the tab again, so the popular leagues are
        // loaded anew.
        main.findViewById(R.id.k0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.k9).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView popular = (GridView) main.findViewById(R.id.le);
        waitFor("fresh popular leagues", () -> popular.getAdapter() != null && popular.getAdapter().getCount() == 4);
        // The fetched list also replaces the cached one in prefs.
        assertTrue(new JSONArray(UserSession.getInstance().prefs.getString("league_popular", "")).length() == 4);
    }

    @Test
    public void leagueScreenPagesTheScheduleAndShowsTheStatsPages() throws Exception {
        // With 4 per page, the league's 10 matches make 3 pages: 4 + 4 + 2.
        server.setPageSize(4);
        MatchListActivity league = openLeague("11", "Westmark Premier Division");
        assertEquals("Westmark Premier Division", text(league, R.id.d4));
        assertEquals(1, league.currentPage);
        assertEquals(3, league.totalPages);
        ListView list = league.listView;
        // Each pass selects the last row, which asks for the next page. The third pass starts on
        // page 3, the last page, so no load follows and currentPage stays 3.
        for (int page = 2; page <= 4; page++) {
            list.setSelection(list.getAdapter().getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            waitFor("the next page", () -> !league.loading);
        }
        // All 10 matches are listed, with the footer row left out of the count.
        assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals(3, league.currentPage);
        assertEquals(1, list.getFooterViewsCount());
        // Once the last page is in, the footer shows R.string.dc.
        assertEquals(league.getString(R.string.dc), ((TextView) league.footer.findViewById(R.id.mu)).getText().toString());

        // a left swipe on a row shows its two menu items; a tap on the row opens the match
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // The touch events are aimed at the vertical middle of the first row.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A drag from x 300 to x 150 within 100 ms is a 150-pixel left swipe on that row.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 150, y, 0));
        // The swipe makes the row's second child visible, holding two menu items.
        assertEquals(View.VISIBLE, row.getChildAt(1).getVisibility());
        assertEquals(2, ((ViewGroup) row.getChildAt(1)).getChildCount());
        list.performItemClick(row, 0, 0);
        // A tap on the same row opens the detail screen for that match's id.
        assertEquals(((Match) list.getAdapter().getItem(0)).id, next(league, MatchDetailActivity.class).getStringExtra("match_id"));

        // R.id.dc shows R.id.dh and hides R.id.df.
        league.findViewById(R.id.dc).performClick();
        assertEquals(View.VISIBLE, league.findViewById(R.id.dh).getVisibility());
        assertEquals(View.GONE, league.findViewById(R.id.df).getVisibility());
        // Each tab loads league_<name>.html from the assets. Its bridge method getLeague<Name>Json
        // must return six rows.
        String[][] pages = {{"table", "Table"}, {"corner", "Corner"}, {"card", "Card"}};
        int[] tabs = {R.id.di, R.id.dk, R.id.dm};
        int[] webViews = {R.id.dp, R.id.dr, R.id.dt};
        for (int i = 0; i < 3; i++) {
            league.findViewById(tabs[i]).performClick();
            WebView web = (WebView) league.findViewById(webViews[i]);
            waitFor(pages[i][0], () -> shadowOf(web).getLastLoadedUrl() != null);
            assertEquals("file:///android_asset/web/league_" + pages[i][0] + ".html", shadowOf(web).getLastLoadedUrl());
            assertEquals(View.VISIBLE, ((View) web.getParent()).getVisibility());
            Object bridge = shadowOf(web).getJavascriptInterface("AndroidJS");
            // The bridge is called through reflection by method name, the way the page calls it.
            JSONObject data = new JSONObject((String) bridge.getClass().getMethod("getLeague" + pages[i][1] + "Json").invoke(bridge));
            assertEquals(6, data.getJSONArray("rows").length());
        }
    }

    @Test
    public void matchDetailShowsTheMatchAndPollsRefreshesAndPulls() throws Exception {
        // offset = kickOff + 1800 − now, so the server's now + offset = kickOff + 1800, 30 minutes
        // into match 1101. The screen then shows "31'".
        long kickOff = server.getKickOff("1101");
        server.setClockOffsetSeconds(kickOff + 30 * 60 - System.currentTimeMillis() / 1000);
        MatchListActivity league = openLeague("11", "Westmark Premier Division");
        int position = 0;
        while (!((Match) league.listView.getAdapter().getItem(position)).id.equals("1101")) position++;
        // Passing a null view is enough here, since only the position is used to choose the match.
        league.listView.performItemClick(null, position, 0);
        MatchDetailActivity detail = Robolectric.buildActivity(MatchDetailActivity.class, next(league, MatchDetailActivity.class)).setup().get();
        ListView events = (ListView) detail.findViewById(R.id.qn);
        waitFor("the match", () -> events.getAdapter() != null);

        assertEquals("Harbor City", text(detail, R.id.e8));
        assertEquals("Ironvale United", text(detail, R.id.e_));
        assertEquals("1 - 0", text(detail, R.id.eb));
        assertEquals("31'", text(detail, R.id.eh));
        Match row = (Match) league.listView.getAdapter().getItem(position);
        // The in-play summary on the detail screen must equal the one built from the schedule row
        // of the same match.
        assertTrue(row.inPlayHandicapLine != null && row.getInPlaySummary().equals(text(detail, R.id.ei)));
        assertEquals(5, events.getAdapter().getCount());
        assertTrue(events.getAdapter().getItem(0).toString() != null);
        // R.id.ep holds one child plus three more.
        assertEquals(1 + 3, ((ViewGroup) detail.findViewById(R.id.ep)).getChildCount());

        // R.id.fn shows the odds panel R.id.gy, which lists four rows.
        detail.findViewById(R.id.fn).performClick();
        ListView odds = (ListView) detail.findViewById(R.id.hf);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.gy).getVisibility());
        assertEquals(4, odds.getAdapter().getCount());
        // The list lays out its rows on the main looper, so the looper is idled before a row's
        // R.id.mx is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30 '", ((TextView) odds.getChildAt(0).findViewById(R.id.mx)).getText().toString());
        // R.id.hg changes its own text to R.string.dt; R.id.h2 leaves the odds list at four rows.
        detail.findViewById(R.id.hg).performClick();
        assertEquals(detail.getString(R.string.dt), text(detail, R.id.hg));
        detail.findViewById(R.id.h2).performClick();
        assertEquals(4, odds.getAdapter().getCount());

        WebView live = (WebView) detail.findViewById(R.id.fz);
        assertEquals("file:///android_asset/web/live_stats.html", shadowOf(live).getLastLoadedUrl());
        assertEquals("file:///android_asset/web/match_stats.html", shadowOf((WebView) detail.findViewById(R.id.g4)).getLastLoadedUrl());
        Object h2h = shadowOf((WebView) detail.findViewById(R.id.g7)).getJavascriptInterface("AndroidJS");
        // The head-to-head page's bridge reports "h2h", and its history JSON holds an "h2h" key.
        assertEquals("h2h", h2h.getClass().getMethod("getHome_or_away").invoke(h2h));
        assertTrue(new JSONObject((String) h2h.getClass().getMethod("getMatchHistoryJson").invoke(h2h)).has("h2h"));
        Object stats = shadowOf(live).getJavascriptInterface("AndroidJS");
        assertTrue(new JSONArray((String) stats.getClass().getMethod("getLiveStats", String.class, String.class)
                .invoke(stats, "attacks", "home")).length() > 0);

        // polling: the wheel turns once in 20 s, then the match is fetched again
        server.setClockOffsetSeconds(kickOff + 40 * 60 - System.currentTimeMillis() / 1000);
        // At minute 40 the poll brings "41'", a 1 - 1 score and a call to updateDangerousAttacks
        // in the live page.
        waitFor("the poll", () -> text(detail, R.id.eh).equals("41'"));
        assertEquals("1 - 1", text(detail, R.id.eb));
        assertEquals("javascript:updateDangerousAttacks()", shadowOf(live).getLastLoadedUrl());

        // the refresh button fetches at once and refuses a second tap while that is under way
        server.setClockOffsetSeconds(kickOff + 43 * 60 - System.currentTimeMillis() / 1000);
        // A second tap while the first fetch is under way is refused with the R.string.dn toast.
        // The fetch itself still brings minute 43 as "44'".
        detail.findViewById(R.id.d5).performClick();
        detail.findViewById(R.id.d5).performClick();
        assertEquals(detail.getString(R.string.dn), ShadowToast.getTextOfLatestToast());
        waitFor("the refresh", () -> text(detail, R.id.eh).equals("44'"));

        PtrFrameLayout pull = (PtrFrameLayout) detail.findViewById(R.id.j1);
        // At minute 50 the pull must end with R.string.dv in R.id.eh and the header closed.
        server.setClockOffsetSeconds(kickOff + 50 * 60 - System.currentTimeMillis() / 1000);
        pull.setDurationToCloseHeader(0); // the header moves at once: the paused looper does not advance its scroller
        // autoRefresh starts refreshing at once, before the reply.
        pull.autoRefresh();
        assertTrue(pull.isRefreshing());
        waitFor("the pull", () -> text(detail, R.id.eh).equals(detail.getString(R.string.dv)) && !pull.isRefreshing());
    }

    @Test
    public void matchDetailTakesBackWhatFailsAndKeepsItsMatchOnAnIncompleteReply() throws Exception {
        // demo is logged in before the like and remark steps.
        loginAs("demo", "demo123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchDetailActivity.class)
                .putExtra("match_id", "1101").putExtra("league", "Westmark Premier Division");
        MatchDetailActivity detail = Robolectric.buildActivity(MatchDetailActivity.class, intent).setup().get();
        ListView events = (ListView) detail.findViewById(R.id.qn);
        waitFor("the match", () -> events.getAdapter() != null);
        // The ItemCache entry is the object the screen changes, so its liked flag and updatedAt
        // show what the screen did.
        Match match = ItemCache.getInstance().get("1101");
        DateTime fetched = match.updatedAt;

        // a reply that lacks most keys is not taken as a fresh match
        Bundle reply = new Bundle();
        reply.putBoolean("success", true);
        reply.putString("result", "{\"data\":{\"id\":\"1101\",\"l\":\"Westmark Premier Division\"}}");
        // The 5 ms pause means a reply that was taken would stamp an updatedAt later than fetched.
        Thread.sleep(5);
        // The bundle has the shape HttpTask hands over and is fed straight to onResult.
        detail.onResult(reply);
        assertEquals(fetched, ItemCache.getInstance().get("1101").updatedAt);

        server.setUnavailable(true);
        detail.findViewById(R.id.qr).performClick();
        // The like is applied at once, before the request. When the request fails against the
        // unavailable server, it is taken back.
        assertTrue(match.liked);
        waitFor("the like to be taken back", () -> !match.liked);

        detail.findViewById(R.id.qs).performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.l8)).setText("Not saved");
        // holdRequests stops the remark request from being answered, so the text shown before the
        // reply can be checked. countDown then releases the request, which fails, and the remark
        // is cleared.
        CountDownLatch held = holdRequests();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Not saved", text(detail, R.id.e6));
        held.countDown();
        waitFor("the remark to be taken back", () -> text(detail, R.id.e6).isEmpty());
    }
}
