/*
 * Drives the first three tabs of the main screen under Robolectric against the test server from
 * AppTestBase, and checks what their lists show after taps, pulls, scrolls and swipes. Each test
 * builds a MainActivity, then polls with waitFor until the list's adapter holds the expected
 * matches, because replies come back on other threads. The helpers read the Match objects straight
 * from the adapter, and they fake the gestures the screens react to. Tests change the server's
 * clock, page size and availability and the default time zones, and the @After method puts all of
 * these back before the next test.
 */
package com.zenlanor.sports.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.zenlanor.sports.AppTestBase;
import com.zenlanor.sports.a.ItemGroup;
import com.zenlanor.sports.a.Match;
import com.zenlanor.sports.account.CategorySelectActivity;
import com.zenlanor.sports.account.ExtraActivity;
import com.zenlanor.sports.account.MainActivity;
import com.zenlanor.sports.account.TipsWebActivity;
import com.zenlanor.sports.network.HttpIntentService;
import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.util.UrlBuilder;
import com.zenlanor.sports.util.UserSession;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The match lists of the first three tabs, driven from their screens. */
public class MatchListScreensTest extends AppTestBase {
    /**
     * Taken when the test object is built, before any test changes the defaults, so that
     * restoreClockAndZone can put them back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Joda-Time keeps its own default zone apart from java.util's, so both have to be saved and
     * restored.
     */
    private final DateTimeZone jodaZone = DateTimeZone.getDefault();

    /**
     * Resets every server setting that a test here may change. Page size 20 is the value the other
     * tests assume, since they expect a first page to hold 20 matches.
     */
    @After
    public void restoreClockAndZone() {
        server.setClockOffsetSeconds(0);
        server.setPageSize(20);
        server.setUnavailable(false);
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(jodaZone);
    }

    @Test
    public void todaySegmentsRefreshAndPageOnScroll() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.dg);
        waitFor("the matches in play", () -> ids(list).contains("2101"));
        // The check runs after the first load, while the server's clock is still at its start.
        assertTrue(ids(list).stream().noneMatch(id -> id.equals("7102")));

        server.setClockOffsetSeconds(20 * 60); // 7102 kicks off 15 minutes after the server's start
        // pull turns off the header's closing animation and starts a refresh, so the new reply is
        // fetched at the moved clock.
        pull(main);
        waitFor("the pulled list", () -> ids(list).contains("7102"));

        // With a one-second interval the list has to reload by itself, because this step waits
        // without a pull.
        UserSession.getInstance().prefs.edit().putInt("match_today_list_refresh_seconds", 1).commit();
        server.setClockOffsetSeconds(40 * 60); // and 3102 after 30 minutes
        waitFor("the in-play list to refresh itself", () -> ids(list).contains("3102"));
        // Put back so that the segments loaded next see the server's start time again.
        server.setClockOffsetSeconds(0);

        main.findViewById(R.id.lo).performClick();
        // 20 rows is one full page at the page size that restoreClockAndZone resets to.
        waitFor("page 1 of the upcoming matches", () -> matches(list).size() == 20);
        scrollToEnd(list);
        // Only one more match arrives, so this segment holds 21 in all and a third scroll has
        // nothing left to ask for.
        waitFor("page 2", () -> matches(list).size() == 21);
        scrollToEnd(list);
        assertEquals("No more matches", ((TextView) list.findViewById(R.id.mu)).getText().toString());

        main.findViewById(R.id.lp).performClick();
        waitFor("the ended matches", () -> matches(list).size() > 0);
        assertTrue(matches(list).stream().allMatch(m -> m.status.equals("full")));

        main.findViewById(R.id.lq).performClick();
        // The list stays empty, so the test cannot wait on rows and takes the hidden view as the
        // sign that the request has finished.
        waitFor("the favourites request", () -> main.findViewById(R.id.ii).getVisibility() == View.GONE);
        assertEquals(0, matches(list).size()); // logged out: no favourites
    }

    @Test
    public void cornerLineToggleAndCategoryPickerFilterTheList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.dg);
        waitFor("the matches in play", () -> ids(list).contains("1102"));

        // The filter swaps in a new adapter, so a reference that differs from this one shows the
        // filter has taken effect.
        ListAdapter unfiltered = list.getAdapter();
        main.findViewById(R.id.lj).performClick(); // with a corner line
        waitFor("the corner line filter", () -> list.getAdapter() != unfiltered);
        // The expected order is the order the filtered adapter gives.
        assertEquals(Arrays.asList("3101", "1101", "2101"), ids(list));

        main.findViewById(R.id.ll).performClick();
        // Robolectric records the started activity instead of launching it, so the picker is built
        // here from the same intent and its result is handed back by hand.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CategorySelectActivity.class.getName(), request.intent.getComponent().getClassName());
        CategorySelectActivity picker = Robolectric.buildActivity(CategorySelectActivity.class, request.intent).setup().get();
        GridView grid = (GridView) picker.findViewById(R.id.i8);
        picker.findViewById(R.id.ia).performClick(); // invert: none selected
        int westmark = leaguePosition(grid, "Westmark Premier Division");
        grid.performItemClick(grid.getChildAt(westmark), westmark, 0);
        // After the invert step, a single tap is expected to give a summary ending in ", selected
        // 2".
        assertTrue(((TextView) picker.findViewById(R.id.ic)).getText().toString().endsWith(", selected 2"));
        picker.findViewById(R.id.i7).performClick();
        // Passes the picker's result code and intent to MainActivity, as if the picker had
        // finished.
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Both the corner line filter and the league choice apply, which leaves one match.
        assertEquals(Arrays.asList("1101"), ids(list));

        ListAdapter picked = list.getAdapter();
        main.findViewById(R.id.lj).performClick(); // corner line off; the league choice stays
        waitFor("the league filter alone", () -> list.getAdapter() != picked);
        // With the corner line filter off, the league choice alone lets 1102 back in.
        assertEquals(Arrays.asList("1102", "1101"), ids(list));
    }

    @Test
    public void remarkFromTheSwipeMenuIsShownAndStored() throws Exception {
        loginAs("demo", "demo123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.dg);
        waitFor("the matches in play", () -> ids(list).contains("2101"));
        // The Match object from before the edit is kept so the check below can demand a different
        // instance, which means the remark came from a reload and not only from the local edit.
        Match edited = matches(list).get(ids(list).indexOf("2101"));

        // Item 0 is the remark entry, as the helper's doc states.
        tapSwipeMenuItem(list, ids(list).indexOf("2101"), 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.l8)).setText("Watch the corners");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        pullUntil(main, "the remark back from the server", () -> {
            Match fresh = matches(list).get(ids(list).indexOf("2101"));
            return fresh != edited && "Watch the corners".equals(fresh.remarks);
        });
        // rowText builds a fresh row from the adapter, so it shows the reloaded remark.
        assertEquals("Watch the corners", rowText(list, "2101", R.id.rw));
    }

    @Test
    public void remarkOnTheDateTabGoesThroughTheService() throws Exception {
        loginAs("demo", "demo123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.k3).performClick();
        // Runs the queued main-looper work so the date tab's list is in place before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.dg);
        waitFor("the day's matches", () -> matches(list).size() > 0);
        Match edited = matches(list).get(0);

        tapSwipeMenuItem(list, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.l8)).setText("Rainy day");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // On this tab the remark goes out as a service intent. Robolectric does not run started
        // services, so the test builds HttpIntentService with that intent and starts it itself.
        Intent post = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(HttpIntentService.class, post).create().startCommand(0, 1);

        pullUntil(main, "the remark back from the server", () -> {
            Match fresh = matches(list).get(0);
            return fresh != edited && "Rainy day".equals(fresh.remarks);
        });
        // The id is used instead of a position, so the row is found wherever it sits after the
        // reload.
        assertEquals("Rainy day", rowText(list, edited.id, R.id.rw));
    }

    @Test
    public void likedMatchGetsTheStarAndJoinsTheFavourites() throws Exception {
        loginAs("demo", "demo123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.dg);
        waitFor("the matches in play", () -> ids(list).contains("1201"));

        tapSwipeMenuItem(list, ids(list).indexOf("1201"), 1);
        assertEquals(View.VISIBLE, rowView(list, "1201", R.id.ri).getVisibility()); // the star, before the reply

        main.findViewById(R.id.lq).performClick();
        // The favourites must hold exactly this one match. pullUntil keeps refreshing in case the
        // first request ran before the like was stored.
        pullUntil(main, "the liked match in the favourites", () -> ids(list).equals(Arrays.asList("1201")));
        assertEquals(View.VISIBLE, rowView(list, "1201", R.id.ri).getVisibility());
    }

    @Test
    public void likeRefusedByTheServerIsTakenBack() {
        UserSession.getInstance().setToken("0123456789abcdef0123456789abcdef"); // a session the server does not know
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.dg);
        waitFor("the matches in play", () -> ids(list).contains("2101"));
        Match match = matches(list).get(ids(list).indexOf("2101"));

        tapSwipeMenuItem(list, ids(list).indexOf("2101"), 1);
        assertEquals(View.VISIBLE, rowView(list, "2101", R.id.ri).getVisibility());
        // Polls the same Match object that was liked, so the flag is expected to be reset on it in
        // place.
        waitFor("the refusal", () -> !match.liked);
        assertEquals(View.GONE, rowView(list, "2101", R.id.ri).getVisibility());
        assertEquals("please log in", ShadowToast.getTextOfLatestToast());

        server.setUnavailable(true); // a like that gets no reply at all is taken back too
        tapSwipeMenuItem(list, ids(list).indexOf("2101"), 1);
        // The star is set at once, even though no reply will come.
        assertTrue(match.liked);
        waitFor("the failed like", () -> !match.liked);
    }

    @Test
    public void dateTabPagesAndReloadsForThePickedDay() {
        // The device's zone puts the server's start at 11:30, so that day holds the 28 matches from
        // 11.5 hours before the start to 12.5 hours after it (two pages) and the day before the 5
        // earlier ones.
        int offset = (int) (41400000 - Math.floorMod(server.getStartEpoch() * 1000, 86400000L));
        TimeZone.setDefault(new SimpleTimeZone(offset, "Test"));
        DateTimeZone.setDefault(DateTimeZone.forOffsetMillis(offset));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.k3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.dg);
        waitFor("page 1 of the day", () -> matches(list).size() == 20);
        DateMatchFragment byDate = (DateMatchFragment) main.getSupportFragmentManager().findFragmentById(R.id.e2);
        // Requests wait on this latch, so the page 2 request is made before the server goes
        // unavailable and is only run after that.
        CountDownLatch held = holdRequests();
        scrollToEnd(list);
        server.setUnavailable(true); // for page 2, which is asked for again on the next scroll
        held.countDown();
        // The fragment's loading flag goes false again after a failure, and that lets the next
        // scroll ask for the same page again.
        waitFor("the failed page", () -> !byDate.loading);
        server.setUnavailable(false);
        scrollToEnd(list);
        // 28 is 20 on page 1 plus the 8 left on page 2.
        waitFor("page 2", () -> matches(list).size() == 28);
        scrollToEnd(list);
        assertEquals("No more matches", ((TextView) list.findViewById(R.id.mu)).getText().toString());

        main.findViewById(R.id.lu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) main.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // LocalDate.now() uses the Joda default zone set above, so "yesterday" is counted in the
        // test's zone.
        LocalDate dayBefore = LocalDate.now().minusDays(1);
        // what a tap on the day's cell calls; the picker's months count from 0
        picker.onDayOfMonthSelected(dayBefore.getYear(), dayBefore.getMonthOfYear() - 1, dayBefore.getDayOfMonth());
        // Turned off before OK is pressed, because pressing it reloads the list through the
        // refresh header.
        noRefreshAnimation(main);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        waitFor("the day before", () -> ids(list).equals(Arrays.asList("1109", "7202", "5103", "7103", "4202")));
    }

    @Test
    public void resultsTabOffersVipTipsAndTheTipsPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.k6).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.dg);
        waitFor("the finished tips", () -> matches(list).size() > 0);
        // At this point the user is logged out.
        assertEquals(11, matches(list).size()); // the VIP row and 10 finished tips
        View vipRow = list.getAdapter().getView(0, null, list);
        assertEquals("6 more matches for VIP members", ((TextView) vipRow.findViewById(R.id.tt)).getText().toString());
        list.performItemClick(vipRow, 0, 0);
        // A click on the row itself starts nothing, so only the view inside it is expected to open
        // ExtraActivity.
        assertNull(shadowOf(main).getNextStartedActivity()); // the row itself opens no detail
        vipRow.findViewById(R.id.tu).performClick();
        assertEquals(ExtraActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.lw).performClick();
        TipsWebActivity tips = Robolectric.buildActivity(TipsWebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // No one has logged in yet, so the page's u parameter reads null.
        assertEquals("https://localhost/page/tips_performance_m?u=null",
                shadowOf((WebView) tips.findViewById(R.id.ij)).getLastLoadedUrl());

        loginAs("vip", "vip123");
        // 16 is the 10 finished tips plus the 6 that the VIP row offered. pullUntil refreshes
        // until the new session's reply comes in.
        pullUntil(main, "the premium tips", () -> matches(list).size() == 16);
        assertTrue(ids(list).contains("3102")); // a tip not yet played
        assertTrue(matches(list).stream().noneMatch(m -> m.rowType == 51));
    }

    @Test
    public void failedTodayRequestsEndTheirLoadingAndCanBeRepeated() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.dg);
        main.findViewById(R.id.lo).performClick();
        waitFor("page 1 of the upcoming matches", () -> matches(list).size() == 20);

        server.setUnavailable(true);
        // Without this the failed pull's header animation would never finish on the paused clock,
        // and isRefreshing would stay true.
        PtrFrameLayout ptr = noRefreshAnimation(main);
        ptr.autoRefresh();
        waitFor("the failed pull to end", () -> !ptr.isRefreshing());
        assertEquals("Network Error", ShadowToast.getTextOfLatestToast());

        server.setUnavailable(false);
        scrollToEnd(list);
        // The failed pull left the upcoming segment able to load page 2, so the list grows from 20
        // to 21.
        waitFor("page 2", () -> matches(list).size() == 21);
    }

    @Test
    public void eachTodaySegmentKeepsItsOwnPages() {
        // Ten per page keeps each segment's pages short enough to tell apart by count.
        server.setPageSize(10);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.dg);
        main.findViewById(R.id.lo).performClick();
        waitFor("page 1 of the upcoming matches", () -> matches(list).size() == 10);
        main.findViewById(R.id.lp).performClick();
        waitFor("page 1 of the ended matches", () -> matches(list).size() == 10);

        main.findViewById(R.id.lo).performClick(); // back to the cached upcoming page
        scrollToEnd(list);
        // counted as the list itself counts its rows, which it takes from the adapter it was told of
        waitFor("page 2 of the upcoming matches", () -> list.getCount() - list.getFooterViewsCount() == 20);

        // page 3 is asked for, and the ended segment shown again before the request has run
        CountDownLatch held = holdRequests();
        scrollToEnd(list);
        main.findViewById(R.id.lp).performClick();
        held.countDown();
        // Lets the released request finish before the ended segment is scrolled.
        waitForRequests();
        scrollToEnd(list);
        waitFor("page 2 of the ended matches", () -> matches(list).size() > 10);
        assertTrue(matches(list).stream().allMatch(m -> m.status.equals("full")));
    }

    @Test
    public void favouritesPageOnScroll() throws Exception {
        loginAs("vip", "vip123");
        for (String id : new String[] {"2101", "1101"}) {
            // The likes are sent straight to the server with the vip session, so the favourites
            // exist before the screen is opened.
            new OkHttpClient().newCall(new Request.Builder().url(UrlBuilder.buildLikeUrl(id, "like")).build()).execute();
        }
        // At one match per page, the two liked matches take two pages.
        server.setPageSize(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.dg);
        main.findViewById(R.id.lq).performClick();
        // one row fits the screen, so page 2 may follow page 1 before the scroll
        waitFor("page 1 of the favourites", () -> matches(list).size() >= 1);
        scrollToEnd(list);
        waitFor("page 2 of the favourites", () -> matches(list).size() == 2);
    }

    @Test
    public void resultsTabRepeatsAFailedPageAndLikesUnderTheFooter() {
        server.setPageSize(3); // 4 pages: the VIP row and 3 tips, then 3, 3 and 1 tips
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.k6).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.dg);
        // The fragment's loading flag is read to know when one page request has ended, whether it
        // worked or failed.
        MatchListFragment2 results = (MatchListFragment2) main.getSupportFragmentManager().findFragmentById(R.id.e2);
        // Both checks are needed. Four rows can be shown while a later request is still running,
        // and the test must not scroll during that.
        waitFor("page 1 of the tips", () -> matches(list).size() >= 4 && !results.loading);

        CountDownLatch held = holdRequests();
        scrollToEnd(list);
        server.setUnavailable(true); // for the next page
        held.countDown();
        // Once the failed page has ended, the next scroll asks for it again.
        waitFor("the failed page", () -> !results.loading);
        server.setUnavailable(false);
        // Scrolls again only while no request is running, so each page is asked for once. 11 rows
        // are the VIP row plus the 10 tips.
        waitFor("every page", () -> {
            if (!results.loading) {
                scrollToEnd(list);
            }
            return matches(list).size() == 11;
        });

        // Position 1 is the first tip after the VIP row. The footer under the list must not throw
        // off the row lookup the swipe needs.
        tapSwipeMenuItem(list, 1, 1); // like, with the footer under the list
        assertEquals(View.VISIBLE, rowView(list, matches(list).get(1).id, R.id.ri).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    private static List<Match> matches(ListView list) {
        // When footers are added, ListView.getAdapter returns a wrapping adapter whose count
        // includes them. The footer rows are therefore cut off, and every row before them is cast
        // to Match. A null adapter gives an empty list.
        List<Match> matches = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // On the results tab the VIP row falls within this range too, which is why it counts
        // toward the 11 there.
        for (int i = 0; adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            matches.add((Match) adapter.getItem(i));
        }
        return matches;
    }

    /**
     * Keeps the adapter's order, so a result can be compared with Arrays.asList of ids.
     */
    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (Match m : matches(list)) {
            ids.add(m.id);
        }
        return ids;
    }

    /** A view of the row the list's adapter draws for the match. */
    private static View rowView(ListView list, String id, int viewId) {
        // The id must be in the list. Passing a null convertView makes the adapter build a new
        // row, so the row shows the Match's current state and not a recycled view that is on
        // screen.
        return list.getAdapter().getView(ids(list).indexOf(id), null, list).findViewById(viewId);
    }

    private static String rowText(ListView list, String id, int viewId) {
        return ((TextView) rowView(list, id, viewId)).getText().toString();
    }

    private static void scrollToEnd(ListView list) {
        // Selects the last row, which is the footer when one is shown. The 100 ms of looper time
        // let the scroll listener run and post its page request.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Swipes the row to the left and taps the menu item it shows (0 remarks, 1 like). */
    private static void tapSwipeMenuItem(ListView list, int position, int item) {
        // Brings the row on screen so it has a child view to touch.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // getChildAt counts visible children, so the adapter position is made relative to the
        // first visible row.
        ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
        // The touch starts at 80% of the width and at the row's vertical middle. The gesture below
        // moves it 150 px to the left over 100 ms.
        float x = list.getWidth() * 0.8f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 150, y, 0));
        ((ViewGroup) row.getChildAt(1)).getChildAt(item).performClick();
    }

    /**
     * Scans the grid's items by league name. If the name is missing, the test fails with an
     * AssertionError naming the league.
     */
    private static int leaguePosition(GridView grid, String name) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (((ItemGroup) grid.getItemAtPosition(i)).name.equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * The refresh header's scroll animation re-posts itself at the same instant of Robolectric's
     * paused clock and would never end, so it is given no duration.
     */
    private static PtrFrameLayout noRefreshAnimation(Activity activity) {
        PtrFrameLayout ptr = activity.findViewById(R.id.j1);
        ptr.setDurationToCloseHeader(0);
        return ptr;
    }

    private static void pull(Activity activity) {
        noRefreshAnimation(activity).autoRefresh();
    }

    /** Pulls the list down again after each reply until the condition holds. */
    private static void pullUntil(Activity activity, String what, BooleanSupplier condition) {
        // Turned off first, so each refresh ends and isRefreshing can turn false between rounds.
        PtrFrameLayout ptr = noRefreshAnimation(activity);
        waitFor(what, () -> {
            // A new pull starts only after the last one has ended, so at most one refresh runs at
            // a time. The condition is checked on every poll.
            if (!ptr.isRefreshing()) {
                ptr.autoRefresh();
            }
            return condition.getAsBoolean();
        });
    }
}
