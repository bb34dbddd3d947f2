/*
 * Checks three parts of the match detail on hand-built data: how Match.loadOdds merges odds rows,
 * how sortStats and toStatsJson turn stats and events into chart points, and how MatchListAdapter2
 * colours and fills odds rows. The last test logs in through AppTestBase, so its outcome depends
 * on UserSession, which setUpApp clears before each test.
 */
package com.zenlanor.sports.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenlanor.sports.AppTestBase;
import com.zenlanor.sports.adapter.MatchListAdapter2;
import com.zenlanor.sports.totalscore.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Rules of the match detail's odds history, chart data and odds rows. */
public class MatchRulesTest extends AppTestBase {

    private static MatchStat stat(int minute, int home, int away) {
        MatchStat s = new MatchStat();
        s.minute = minute;
        s.homeValue = home;
        s.awayValue = away;
        return s;
    }

    private static MatchEvent event(int minute, String type, boolean home) {
        MatchEvent e = new MatchEvent();
        e.minute = minute;
        e.type = type;
        e.home = home;
        return e;
    }

    @Test
    public void oddsHistoryKeepsNewestFirstWithoutDuplicatesAndTracksTheLatestTime() throws Exception {
        Match match = new Match();
        match.loadOdds(new JSONArray("[[\"30\",\"1.80\",\"3.40\",\"4.20\",1300,1,0],[\"15\",\"1.90\",\"3.30\",\"4.00\",1200,0,0],"
                + "[null,\"2.00\",\"3.20\",\"3.90\",1000,0,0]]"), "fulltime");
        // Reloading an identical row adds nothing: the list still has 3 rows.
        match.loadOdds(new JSONArray("[[\"30\",\"1.80\",\"3.40\",\"4.20\",1300,1,0]]"), "fulltime");
        assertEquals(3, match.fulltimeList.size());
        // Only the 1400 row is new; it goes in front, giving 1400, 1300, 1200, 1000, and
        // refreshTime follows it.
        match.loadOdds(new JSONArray("[[\"45\",\"1.70\",\"3.50\",\"4.40\",1400,1,0],[\"30\",\"1.80\",\"3.40\",\"4.20\",1300,1,0]]"), "fulltime");
        List<Long> times = new ArrayList<>();
        for (Match2 row : match.fulltimeList) times.add(row.timestamp);
        assertEquals(Arrays.asList(1400L, 1300L, 1200L, 1000L), times);
        assertEquals("", match.fulltimeList.get(3).label);
        assertEquals(1400L, match.refreshTime);

        // The type picks the list: corners_half fills only cornersHalfList, and its timestamp 1350
        // is below 1400, so refreshTime stays at 1400.
        match.loadOdds(new JSONArray("[[\"30\",\"9.5\",\"1.85\",\"1.95\",1350,4,2]]"), "corners_half");
        assertEquals(4, match.cornersHalfList.get(0).homeCorners);
        assertNull(match.cornersList);
        assertEquals(1400L, match.refreshTime);
    }

    @Test
    public void chartMergesEventsIntoStatsAndDrawsOnlyEachTeamsMarkers() throws Exception {
        Match match = new Match();
        match.events = Arrays.asList(event(10, "c", true), event(30, "g", false), event(80, "rc", true));
        // Three stats and three events give 5 points, not 6: both points at minute 30 carry
        // symbols, so the stat at 30 carries the goal. The red card at 80 comes out at minute 30,
        // and the corner at 10 takes home value 3 from the next stat.
        List<MatchStat> merged = match.sortStats(new ArrayList<>(Arrays.asList(stat(5, 1, 0), stat(20, 3, 1), stat(30, 4, 2))));
        int[] minutes = {5, 10, 20, 30, 30};
        String[] symbols = {null, "c", null, "g", "rc"};
        int[] home = {1, 3, 3, 4, 4};
        assertEquals(5, merged.size());
        for (int i = 0; i < 5; i++) {
            assertEquals(minutes[i], merged.get(i).minute);
            assertEquals(symbols[i], merged.get(i).symbol);
            assertEquals(home[i], merged.get(i).homeValue);
        }

        // The home chart leaves out the away-goal point, keeping 4 points: markers on the corner
        // (index 1) and the red card (index 3), none on the plain stat at 20.
        JSONArray homeChart = new JSONArray(Match.toStatsJson(merged, true));
        assertEquals(4, homeChart.length());
        assertEquals("url(file:///android_asset/image/raceview_corner_h.png)", homeChart.getJSONObject(1).getJSONObject("marker").getString("symbol"));
        assertEquals(15, homeChart.getJSONObject(3).getJSONObject("marker").getInt("width"));
        assertFalse(homeChart.getJSONObject(2).has("marker"));
        // The away chart drops both home-event points, keeping 3; the third has y 2, the away
        // value at minute 30, and the away goal marker.
        JSONArray awayChart = new JSONArray(Match.toStatsJson(merged, false));
        assertEquals(3, awayChart.length());
        assertEquals(2, awayChart.getJSONObject(2).getInt("y"));
        assertEquals("url(file:///android_asset/image/raceview_goal_a.png)", awayChart.getJSONObject(2).getJSONObject("marker").getString("symbol"));
        assertNull(Match.toStatsJson(new ArrayList<>(), true));
    }

    /**
     * Fulltime rows fill the win, draw and away odds; other types fill the line and its two odds.
     * Goals and corners get the same counts.
     */
    private static Match2 row(String type, String label, String home, String middle, String away, int homeScore, int awayScore) {
        Match2 row = new Match2();
        row.type = type;
        row.label = label;
        if (type.equals("fulltime")) {
            row.homeWinOdds = home;
            row.drawOdds = middle;
            row.awayWinOdds = away;
        } else {
            row.homeLineOdds = home;
            row.line = middle;
            row.awayLineOdds = away;
        }
        row.homeGoals = row.homeCorners = homeScore;
        row.awayGoals = row.awayCorners = awayScore;
        return row;
    }

    private static View bind(List<Match2> rows, int position) {
        Context context = RuntimeEnvironment.getApplication();
        // A null convertView makes getView inflate a fresh row; the adapter gets the whole list so
        // each row can be compared with the older row after it.
        return new MatchListAdapter2(context, rows).getView(position, null, new FrameLayout(context));
    }

    private static int textColor(View row, int id) {
        return ((TextView) row.findViewById(id)).getCurrentTextColor();
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    @Test
    public void oddsRowsMarkWhatChangedSinceTheOlderRowAndHideCornerOddsFromNonPremium() throws Exception {
        List<Match2> rows = Arrays.asList(row("fulltime", "30", "1.70", "3.40", "4.00", 1, 0), row("fulltime", "15", "1.80", "3.20", "4.00", 0, 0));
        // Row 0 is compared with row 1: home odds fell from 1.80 to 1.70 (bb), draw rose from 3.20
        // to 3.40 (d6), away stayed at 4.00 (cu), and the score moved from 0:0 to 1:0 (dh on ct).
        View newer = bind(rows, 0);
        assertEquals(color(R.color.bb), textColor(newer, R.id.te));
        assertEquals(color(R.color.d6), textColor(newer, R.id.tf));
        assertEquals(color(R.color.cu), textColor(newer, R.id.tg));
        assertEquals(color(R.color.dh), textColor(newer, R.id.td));
        assertEquals(color(R.color.ct), ((ColorDrawable) newer.findViewById(R.id.td).getBackground()).getColor());
        // The last row has no older row to compare with, so it keeps cu.
        View older = bind(rows, 1);
        assertEquals(color(R.color.cu), textColor(older, R.id.te));
        assertEquals(color(R.color.cu), textColor(older, R.id.td));

        rows = Arrays.asList(row("asian_handicap", "30", "1.90", "-0.5", "1.96", 0, 0), row("asian_handicap", "15", "1.90", "0,-0.5", "1.96", 0, 0));
        // A line that changed from 0,-0.5 to -0.5 gives the middle cell background cv.
        assertEquals(color(R.color.cv), ((ColorDrawable) bind(rows, 0).findViewById(R.id.tf).getBackground()).getColor());

        rows = Arrays.asList(row("corners", "30", "1.85", "9.5", "2.01", 4, 2), row("corners", "15", "1.85", "9.5", "2.01", 3, 2));
        View corners = bind(rows, 0);
        assertEquals("4:2", ((TextView) corners.findViewById(R.id.td)).getText().toString());
        // Logged out, the corner odds cell shows R.string.h5 rather than a price; after logging in
        // as the vip user, the away odds 2.01 appear.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.h5), ((TextView) corners.findViewById(R.id.te)).getText().toString());
        loginAs("vip", "vip123");
        assertEquals("2.01", ((TextView) bind(rows, 0).findViewById(R.id.tg)).getText().toString());
    }
}
