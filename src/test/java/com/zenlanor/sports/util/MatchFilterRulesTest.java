/*
 * Checks, under Robolectric, how MatchFilter, FilterHolder, MatchListScrollListener and
 * MatchParser behave on small hand-built inputs. The match helper sets only the league, the live
 * flag, both corner lines and the liked flag, so each test changes just the fields its rule reads.
 * Paging goes through the Pages class, which reports a fixed page position and counts loadNextPage
 * calls instead of fetching anything. A real activity and SwipeMenuListView back the controller,
 * so the footer views the listener shows and hides can be inspected.
 */
package com.zenlanor.sports.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zenlanor.sports.a.ItemGroup;
import com.zenlanor.sports.a.Match;
import com.zenlanor.sports.a.MatchEvent;
import com.zenlanor.sports.common.FilterHolder;
import com.zenlanor.sports.common.PullUpFooterHolder;
import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.view.PullUpLoadListViewFooter;

import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the match lists rest on: toggles, league choice, paging and the row parser. */
@RunWith(RobolectricTestRunner.class)
public class MatchFilterRulesTest {

    /**
     * live maps to liveStatus 1 or 0. Every other field keeps whatever new Match() gives it,
     * gameLive among them, which one test sets by hand.
     */
    private static Match match(int league, boolean live, String cornersLine, String inPlayCornersLine, boolean liked) {
        Match m = new Match();
        m.leagueId = league;
        m.liveStatus = live ? 1 : 0;
        m.cornersLine = cornersLine;
        m.inPlayCornersLine = inPlayCornersLine;
        m.liked = liked;
        return m;
    }

    @Test
    public void liveOnlyPassesEveryLiveMatchWhateverTheOtherToggles() {
        MatchFilter filter = new MatchFilter();
        filter.liveOnly = true;
        filter.cornerLineOnly = true;
        filter.likedOnly = true;
        assertTrue(filter.matches(match(11, true, null, null, false)));
        // liveStatus is 0 here, so this match passes only because gameLive "1" also counts as
        // live.
        Match markedLive = match(11, false, null, null, false);
        markedLive.gameLive = "1";
        assertTrue(filter.matches(markedLive));
        // This match is live by neither field, so it fails even with both lines and the like flag
        // set; liveOnly therefore decides on its own.
        assertFalse(filter.matches(match(11, false, "9.5", "10.5", true)));
    }

    @Test
    public void cornerLineOnlyNeedsEitherCornerLineAndLikedOnlyALikedMatch() {
        MatchFilter filter = new MatchFilter();
        filter.cornerLineOnly = true;
        // Only the in-play line is set, and that alone satisfies cornerLineOnly.
        assertTrue(filter.matches(match(11, false, null, "10.5", false)));
        // The text "null" and "0" both count as no line, and being live does not help while
        // liveOnly is off.
        assertFalse(filter.matches(match(11, true, "null", "0", false)));
        filter.likedOnly = true;
        // With both toggles on, a match needs a corner line and the like flag; this one lacks the
        // like flag.
        assertFalse(filter.matches(match(11, false, "9.5", null, false)));
        assertTrue(filter.matches(match(11, false, "9.5", null, true)));
        filter.cornerLineOnly = false;
        // With cornerLineOnly off, the like flag alone is enough, even with no lines.
        assertTrue(filter.matches(match(11, false, null, null, true)));
    }

    @Test
    public void leagueSelectionIsKeptPerTabWithMinusOneForAll() {
        FilterHolder holder = new FilterHolder();
        // Before anything is cleared, tab 2 accepts league 11, so a fresh holder starts with every
        // league selected.
        assertTrue(holder.isSelected(11, 2));
        // Clearing and adding 21 narrows tab 2 to that league only; tab 1 keeps its own set and
        // still accepts 11.
        holder.secondSelected.clear();
        holder.secondSelected.add(21);
        assertTrue(holder.isSelected(21, 2));
        assertFalse(holder.isSelected(11, 2));
        assertTrue(holder.isSelected(11, 1));
        assertTrue(holder.isSelected(11, 4)); // favourites are never filtered by league
    }

    @Test
    public void groupsCountTheMatchesOfEachLeagueAndCarryTheSelection() {
        FilterHolder holder = new FilterHolder();
        List<Match> matches = Arrays.asList(match(11, true, null, null, false), match(21, true, null, null, false),
                match(11, false, null, null, false));
        holder.firstSelected.clear();
        holder.firstSelected.add(21);
        holder.updateGroups(matches, 1);
        ItemGroup first = holder.firstGroups.get(0), second = holder.firstGroups.get(1);
        // Groups list 11 before 21, with match counts 2 and 1, since league 11 appears twice in
        // the input.
        assertEquals(Arrays.asList(11, 2, 21, 1), Arrays.asList(first.id, first.count, second.id, second.count));
        // checked follows firstSelected, which now holds only 21.
        assertFalse(first.checked);
        assertTrue(second.checked);
        // Tab 3 has its own selection, which nothing here changed, so both of its groups come out
        // checked.
        holder.updateGroups(matches, 3);
        assertTrue(holder.thirdGroups.get(0).checked && holder.thirdGroups.get(1).checked);
    }

    /** A list's paging state as MatchListFragment hands it to the scroll listener. */
    private static final class Pages implements PullUpFooterHolder {
        int current;
        int total;
        /**
         * Reported through isLoadMoreEnabled; the last test turns it off to model a list that is
         * never paged.
         */
        boolean paged = true;
        /**
         * Counts loadNextPage calls, so the tests can see whether a scroll asked for another page.
         */
        int pagesLoaded;
        PullUpLoadListViewFooter footer;

        Pages(int current, int total) {
            this.current = current;
            this.total = total;
        }

        /**
         * The footer reaches this field through setFooter while onScroll runs; the assertions then
         * read it back from here.
         */
        @Override public void setFooter(PullUpLoadListViewFooter footer) { this.footer = footer; }
        @Override public boolean isLoadMoreEnabled() { return paged; }
        /**
         * Always false, so no scroll is held back by a load that is still running.
         */
        @Override public boolean isLoading() { return false; }
        @Override public int getCurrentPage() { return current; }
        @Override public PullUpLoadListViewFooter getFooter() { return footer; }
        @Override public int getTotalPages() { return total; }
        @Override public void loadNextPage() { pagesLoaded++; }
    }

    private static MatchListScrollListener scrollListener(Pages pages) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MatchListController controller = new MatchListController(activity, new SwipeMenuListView(activity));
        // Replaces the controller's paging state with the Pages object, so the listener reads
        // these fixed page numbers.
        controller.loadMoreState = pages;
        return new MatchListScrollListener(controller);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilTheLast() {
        Pages pages = new Pages(1, 2);
        MatchListScrollListener listener = scrollListener(pages);
        // onScroll takes first visible, visible count and total: 10 + 10 reaches the total of 20,
        // and page 1 of 2 leaves one more page to load.
        listener.onScroll(null, 10, 10, 20);
        assertEquals(1, pages.pagesLoaded);
        assertEquals(View.VISIBLE, pages.footer.findViewById(R.id.mq).getVisibility());

        pages.current = 2;
        // 10 + 11 reaches the total of 21, but page 2 of 2 is the last, so no load is asked for
        // and the footer shows mt with its text in mu.
        listener.onScroll(null, 10, 11, 21);
        assertEquals(1, pages.pagesLoaded); // no request past the last page
        assertEquals(View.VISIBLE, pages.footer.findViewById(R.id.mt).getVisibility());
        assertEquals("No more matches", ((TextView) pages.footer.findViewById(R.id.mu)).getText().toString());

        listener.onScroll(null, 5, 10, 21); // not at the end
        pages.paged = false; // the in-play segment is a single list
        // 11 + 10 reaches the end again, but with paging off the footer is hidden and the load
        // count stays at 1.
        listener.onScroll(null, 11, 10, 21);
        assertEquals(1, pages.pagesLoaded);
        assertEquals(View.GONE, pages.footer.getVisibility());
    }

    @Test
    public void eventPositionOnTheTimelineComesFromPe() throws Exception {
        // A single row whose events array holds one event: type "g", side "a", time "47'" and pe
        // "52".
        JSONObject row = new JSONObject("{\"id\":\"1\",\"l\":\"L\",\"h\":\"H\",\"a\":\"A\",\"hc\":\"0\",\"ac\":\"0\",\"hg\":\"0\","
                + "\"ag\":\"1\",\"hyc\":\"0\",\"ayc\":\"0\",\"hrc\":\"0\",\"arc\":\"0\",\"sta\":\"50\",\"perc\":\"61\","
                + "\"events\":[{\"tp\":\"g\",\"h\":\"a\",\"t\":\"47'\",\"pe\":\"52\"}]}");
        MatchEvent event = MatchParser.parseMatch(row).events.get(0);
        // The position is 52, taken from pe, and not 47 from the minute in t.
        assertEquals(52, event.position);
        assertEquals("g", event.type);
        // Side "a" gives home false.
        assertFalse(event.home);
    }
}
