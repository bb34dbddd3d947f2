/*
 * Holds one match as read from a feed: team names, status strings, odds lines, card and corner
 * counts, per-minute stat series and per-market timelines of odds quotes. Text fields arrive as
 * strings in which the literal "null" means missing, so orDash, hasValue and the has* methods
 * treat null, empty and "null" alike. loadOdds fills one lazily created Match2 list per market and
 * raises refreshTime, while sortStats merges the events list into a stat series that toStatsJson
 * turns into chart JSON with marker images. The summary methods read strings through
 * MyApplication's static context, so they need the application to have been created first.
 */
package com.zenlanor.sports.a;

import android.text.Html;

import com.zenlanor.sports.MyApplication;
import com.zenlanor.sports.totalscore.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unused")
public final class Match {

    public String id;

    public int liveStatus;
    public String status;
    public String progress;

    public String league;
    public String referee;

    /**
     * Set only by setStartTime and null until then, in which case formatStartTime returns an empty
     * string.
     */
    private DateTime parsedTime;

    /**
     * Maps null, empty and the literal "null" to a dash so a summary always shows a placeholder;
     * it runs after averageOdds, so a missing line, which averageOdds turns into "", also ends up
     * as "-".
     */
    private static String orDash(String str) {
        return (str == null || str.equals("null") || str.isEmpty()) ? "-" : str;
    }

    /**
     * Averages a split line written as two comma-separated numbers: "0,0.5" gives (0 + 0.5) / 2 =
     * 0.25 and returns "0.25". A single number such as "2" comes back as "2.0" because
     * String.valueOf formats a double. Only the first two parts are read, and a non-numeric part
     * throws NumberFormatException to the caller.
     */
    private static String averageOdds(String str) {
        if (str == null || str.isEmpty() || str.equals("null"))
            return "";

        double ave;
        String[] parsed = str.split(",");
        if (parsed.length == 1) {
            ave = Double.parseDouble(parsed[0]);
        } else {
            ave = (Double.parseDouble(parsed[0]) + Double.parseDouble(parsed[1])) / 2.0;
        }
        return String.valueOf(ave);
    }

    public void setStartTime(String t) {
        // The text must match this pattern exactly; otherwise Joda throws IllegalArgumentException
        // and parsedTime keeps its previous value.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        parsedTime = formatter.parseDateTime(t);
    }

    public String formatStartTime() {
        if (parsedTime != null) {
            // Drops the year and the seconds, printing only month-day and hour:minute.
            DateTimeFormatter formatter = DateTimeFormat.forPattern("MM-dd HH:mm");
            return parsedTime.toString(formatter);
        }

        return "";
    }

    public String homeName;
    public String homeYellowCards;
    public String cornersLine;
    public String awayName;
    public String awayYellowCards;
    public String inPlayCornersLine;

    public void setHomeName(String s) {
        // Html.fromHtml decodes markup and entities, so a name like "A &amp; B" is stored as "A &
        // B".
        homeName = Html.fromHtml(s).toString();
    }

    public void setAwayName(String s) {
        // Decoded the same way as homeName, so entities in the feed become plain characters.
        awayName = Html.fromHtml(s).toString();
    }

    /**
     * Builds "label: handicap / goals / corners". With handicapLine "0,0.5", goalsLine "2.5" and
     * cornersLine null the values read "0.25 / 2.5 / -". The corners line is shown as given and is
     * not averaged.
     */
    public String getPreMatchSummary() {
        return String.format("%s: %s / %s / %s",
                MyApplication.getContext().getString(R.string.eh),
                orDash(averageOdds(handicapLine)),
                orDash(averageOdds(goalsLine)),
                orDash(cornersLine)
        );
    }

    /**
     * Same layout as getPreMatchSummary, but built from the in-play lines and the eg string.
     */
    public String getInPlaySummary() {
        return String.format("%s: %s / %s / %s",
                MyApplication.getContext().getString(R.string.eg),
                orDash(averageOdds(inPlayHandicapLine)),
                orDash(averageOdds(inPlayGoalsLine)),
                orDash(inPlayCornersLine)
        );
    }

    public int extraCount = 1;
    public String gameLive;
    public String goals15Min;
    public String fullTimeResult;

    public String homePenalty;
    public String matchHistoryJson;

    public String guideUrl;
    public String coverage;
    public String clipUrl;

    public String isPreview;
    public String handicapLine;
    public String goalsLine;
    public String inPlayHandicapLine;
    public String awayRedCards;
    public String homeRedCards;
    public String inPlayGoalsLine;

    /**
     * Per-minute series: the latest getters read their last element, and sortStats and toStatsJson
     * turn them into chart data.
     */
    public List<MatchStat> attacks;
    public List<MatchStat> dangerousAttacks;
    public List<MatchStat> shotsOffTarget;
    public List<MatchStat> shotsOnTarget;
    public List<MatchStat> possession;

    public String homeCorners;
    public String awayCorners;

    public String homeGoals;
    public String awayGoals;

    public String awayPenalty;
    public String remarks;
    /**
     * getRemarks returns "" in exactly the cases where this returns false.
     */
    public boolean hasNote() {
        return remarks != null && !remarks.isEmpty() && !remarks.equals("null");
    }
    public String getRemarks() {
        return (remarks != null && !remarks.isEmpty() && !remarks.equals("null")) ? remarks : "";
    }
    public boolean hasReferee() { return referee != null && !referee.isEmpty() && !referee.equals("null"); }
    /**
     * Only liveStatus 1 counts as live; every other value, including 0, does not.
     */
    public boolean isLive() { return liveStatus == 1; }
    public boolean liked;
    public void toggleLike() { liked = !liked; }
    /**
     * Returns "remove" while liked is true and "like" otherwise, so the result flips after each
     * toggleLike.
     */
    public String getLikeCode() { return liked ? "remove" : "like"; }

    /**
     * True when at least one of the seven badge fields holds a value under hasValue's rules, so a
     * field equal to "0" does not count.
     */
    public boolean hasBadges() {
        return hasValue(gameLive) ||
                hasValue(guideUrl) ||
                hasValue(coverage) ||
                hasValue(clipUrl) ||
                hasValue(goals15Min) ||
                hasValue(fullTimeResult) ||
                hasValue(isPreview);
    }

    /**
     * Stricter than orDash: besides null, empty and "null", the text "0" also counts as no value.
     */
    public static boolean hasValue(String str) {
        return str != null && !str.equals("null") && !str.equals("0") && !str.isEmpty();
    }

    /**
     * Gives 0 for a null or non-numeric gameLive, so it cannot be told apart from a real value of
     * 0.
     */
    public int parseScore() {
        int result = 0;
        try {
            result = Integer.parseInt(gameLive);
        } catch (NumberFormatException e) {
        }

        return result;
    }

    /**
     * Throws NullPointerException when awayPenalty is null; the text "null" is replaced in the field
     * itself, not just in the result.
     */
    public String getAwayPenalty() {
        if (awayPenalty.equals("null")) awayPenalty = "";
        return awayPenalty;
    }

    // latest home / away values of each stats list, "0" when the list is empty
    private static String latest(List<MatchStat> stats, boolean home) {
        if (stats == null || stats.isEmpty()) return "0";
        // The last element is taken as the latest value, whatever its minute.
        MatchStat last = stats.get(stats.size() - 1);
        return String.valueOf(home ? last.homeValue : last.awayValue);
    }

    public String getHomeDangerousAttacks() {
        return latest(dangerousAttacks, true);
    }

    public String getAwayDangerousAttacks() {
        return latest(dangerousAttacks, false);
    }

    public String getHomeAttacks() {
        return latest(attacks, true);
    }

    public String getAwayAttacks() {
        return latest(attacks, false);
    }

    public String getHomeShotsOffTarget() {
        return latest(shotsOffTarget, true);
    }

    public String getAwayShotsOffTarget() {
        return latest(shotsOffTarget, false);
    }

    public String getHomeShots() {
        return latest(shotsOnTarget, true);
    }

    public String getAwayShots() {
        return latest(shotsOnTarget, false);
    }

    public String getHomePossession() {
        return latest(possession, true);
    }

    public String getAwayPossession() {
        return latest(possession, false);
    }

    public int rowType;
    public int leagueId;
    public int countryId;

    /**
     * sortStats walks this list alongside a stat series and expects both to be in increasing
     * minute order.
     */
    public List<MatchEvent> events = new ArrayList<>();
    public List<MatchEvent> history = new ArrayList<>();

    /**
     * Largest quote timestamp, in seconds, seen by loadOdds across all markets; it never
     * decreases, even for quotes that were not inserted.
     */
    public long refreshTime = 0;
    public int lastMinute = 0;
    public DateTime updatedAt;

    // the category list is lazily initialized
    public void loadOdds(JSONArray elementsArray, String category) {
        // An unknown category returns before the array is read, and each known category creates
        // its list on first use.
        List<Match2> elementsList = null;
        if (category.equals("fulltime")) {
            if (fulltimeList == null) {
                fulltimeList = new ArrayList<>();
            }
            elementsList = fulltimeList;
        } else if (category.equals("halftime")) {
            if (halftimeList == null) {
                halftimeList = new ArrayList<>();
            }
            elementsList = halftimeList;
        } else if (category.equals("asian_handicap")) {
            if (handicapList == null) {
                handicapList = new ArrayList<>();
            }
            elementsList = handicapList;
        } else if (category.equals("asian_handicap_half")) {
            if (handicapHalfList == null) {
                handicapHalfList = new ArrayList<>();
            }
            elementsList = handicapHalfList;
        } else if (category.equals("goals")) {
            if (goalsList == null) {
                goalsList = new ArrayList<>();
            }
            elementsList = goalsList;
        } else if (category.equals("goals_half")) {
            if (goalsHalfList == null) {
                goalsHalfList = new ArrayList<>();
            }
            elementsList = goalsHalfList;
        } else if (category.equals("corners")) {
            if (cornersList == null) {
                cornersList = new ArrayList<>();
            }
            elementsList = cornersList;
        } else if (category.equals("corners_half")) {
            if (cornersHalfList == null) {
                cornersHalfList = new ArrayList<>();
            }
            elementsList = cornersHalfList;
        } else return;

        // Element 0 holds the newest quote kept so far; only entries strictly newer than it are
        // added, so loading the same array twice adds nothing the second time.
        long lastTimestamp = 0;
        if (elementsList.size() > 0) {
            lastTimestamp = elementsList.get(0).timestamp;
        }

        // Walks the array backwards and inserts each accepted entry at index 0, so the new entries
        // keep the array's order and sit ahead of the old ones. With a list whose head has
        // timestamp 100 and incoming timestamps [120, 110, 90], 90 is skipped, then 110 and 120
        // are prepended, giving [120, 110, 100, ...]. lastTimestamp is not updated inside the
        // loop, so entries with equal timestamps in one array are all kept.
        for (int i = elementsArray.length() - 1; i >= 0; --i) {
            try {
                JSONArray arr = elementsArray.getJSONArray(i);
                Match2 match2 = new Match2();
                // Full-time and half-time markets store home, draw and away prices; every other
                // market stores a line plus home and away prices.
                if (category.equals("fulltime") || category.equals("halftime")) {
                    match2.type = category;
                    match2.label = arr.getString(0);
                    match2.homeWinOdds = arr.getString(1);
                    match2.drawOdds = arr.getString(2);
                    match2.awayWinOdds = arr.getString(3);
                    match2.timestamp = arr.getLong(4);
                    // Positions 5 and 6 are optional: a short array or non-integer values leave
                    // the score at 0-0 instead of dropping the entry.
                    try {
                        match2.homeGoals = arr.getInt(5);
                        match2.awayGoals = arr.getInt(6);
                    } catch (Exception e) {
                        match2.homeGoals = 0;
                        match2.awayGoals = 0;
                    }
                } else if (category.equals("asian_handicap") || category.equals("asian_handicap_half")) {
                    match2.type = category;
                    match2.label = arr.getString(0);
                    match2.line = arr.getString(1);
                    match2.homeLineOdds = arr.getString(2);
                    match2.awayLineOdds = arr.getString(3);
                    match2.timestamp = arr.getLong(4);
                    try {
                        match2.homeGoals = arr.getInt(5);
                        match2.awayGoals = arr.getInt(6);
                    } catch (Exception e) {
                        match2.homeGoals = 0;
                        match2.awayGoals = 0;
                    }
                } else if (category.equals("goals") || category.equals("goals_half")) {
                    match2.type = category;
                    match2.label = arr.getString(0);
                    match2.line = arr.getString(1);
                    match2.homeLineOdds = arr.getString(2);
                    match2.awayLineOdds = arr.getString(3);
                    match2.timestamp = arr.getLong(4);
                    try {
                        match2.homeGoals = arr.getInt(5);
                        match2.awayGoals = arr.getInt(6);
                    } catch (Exception e) {
                        match2.homeGoals = 0;
                        match2.awayGoals = 0;
                    }
                } else if (category.equals("corners") || category.equals("corners_half")) {
                    match2.type = category;
                    match2.label = arr.getString(0);
                    match2.line = arr.getString(1);
                    match2.homeLineOdds = arr.getString(2);
                    match2.awayLineOdds = arr.getString(3);
                    match2.timestamp = arr.getLong(4);
                    try {
                        match2.homeCorners = arr.getInt(5);
                        match2.awayCorners = arr.getInt(6);
                    } catch (Exception e) {
                        match2.homeCorners = 0;
                        match2.awayCorners = 0;
                    }
                }

                // timestamp is in seconds, hence the multiplication to milliseconds; the text is
                // printed as day/month hour:minute in the device's default time zone.
                DateTimeFormatter parser = DateTimeFormat.forPattern("dd/MM HH:mm");
                DateTime d = new DateTime(match2.timestamp * 1000);
                match2.timeText = parser.print(d);

                // Only the literal "null" is cleared; a missing label makes getString throw, and
                // the outer catch skips the whole entry.
                if (match2.label.equals("null")) match2.label = "";

                if (match2.timestamp > lastTimestamp) {
                    elementsList.add(0, match2);
                }
                // update refreshTime
                if (match2.timestamp > refreshTime) {
                    refreshTime = match2.timestamp;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Each list stays null until loadOdds first receives its category, so readers must allow for
     * null.
     */
    public List<Match2> fulltimeList;
    public List<Match2> halftimeList;
    public List<Match2> handicapList;
    public List<Match2> handicapHalfList;
    public List<Match2> goalsList;
    public List<Match2> goalsHalfList;
    public List<Match2> cornersList;
    public List<Match2> cornersHalfList;

    /**
     * Built once by toJsonCache and never reset, so later changes to the fields do not show in the
     * cached text.
     */
    private String jsonCache;
    /**
     * Serializes the names, the league, corners, goals and the three pre-match lines under short
     * keys.
     */
    public String toJsonCache() {
        if (jsonCache == null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("h", homeName);
                obj.put("a", awayName);
                obj.put("l", league);
                obj.put("hc", homeCorners);
                obj.put("ac", awayCorners);
                obj.put("hg", homeGoals);
                obj.put("ag", awayGoals);
                obj.put("gh", goalsLine);
                obj.put("han", handicapLine);
                obj.put("ch", cornersLine);
            } catch (Exception e) {
            }
            jsonCache = obj.toString();
        }

        return jsonCache;
    }

    /**
     * Gives 0 for null or "null", 2 for "full" and 1 for anything else, including an empty string,
     * for which getStatusCode gives 0.
     */
    public int getStatus() {
        if (status == null || status.equals("null"))
            return 0;

        if (status.equals("full"))
            return 2;
        else
            return 1;
    }
    /**
     * Same mapping as getStatus except that an empty status also gives 0; "half" and any
     * unrecognised value give 1.
     */
    public int getStatusCode() {
        int result = 1;
        if (status == null || status.isEmpty() || status.equals("null"))
            result = 0;
        else if (status.equals("full"))
            result = 2;
        else if (status.equals("half"))
            result = 1;

        return result;
    }


///////////////////////////////////////////////////////////////////////////////////////////
//// chart

    public List<MatchStat> sortStats(List<MatchStat> stats) {
        // Merges events into the stat series by minute, attaching each event's type as symbol and
        // its side as isHome. A stat earlier than the next event passes through; an event earlier
        // than the next stat becomes a copy of that stat moved to the event's minute; at an equal
        // minute the stat object itself is marked, which also changes the caller's list element.
        // Both lists must be in increasing minute order, and stats must not be empty while events
        // remain.
        List<MatchStat> result = new ArrayList<>();

        int i = 0;
        int j = 0;
        while (i < events.size() || j < stats.size()) {
            if (i >= events.size()) {
                result.add(stats.get(j++));
            } else if (j >= stats.size()) {
                // Trailing events reuse the last stat's values and also its minute, because only
                // symbol and isHome are overwritten here.
                MatchEvent e = events.get(i++);
                MatchStat tmp = stats.get(stats.size() - 1);
                MatchStat s = new MatchStat();
                s.copyFrom(tmp);
                s.isHome = e.home;
                s.symbol = e.type;
                result.add(s);
            } else {
                MatchEvent e = events.get(i);
                MatchStat s = stats.get(j);
                // For stats at minutes 10 and 20 and a goal at 15, the output is the minute-10
                // stat, then a copy of the minute-20 stat moved to 15 with symbol "g", then the
                // minute-20 stat.
                if (s.minute < e.minute) {
                    result.add(s);
                    j++;
                } else if (e.minute < s.minute) {
                    MatchStat tmp = new MatchStat();
                    tmp.copyFrom(s);
                    tmp.isHome = e.home;
                    tmp.symbol = e.type;
                    tmp.minute = e.minute;
                    result.add(tmp);
                    i++;
                } else {
                    s.symbol = e.type;
                    s.isHome = e.home;
                    result.add(s);
                    i++;
                    j++;
                }
            }

        }

        return result;
    }

    /**
     * Builds the chart series for one side, where each point has x as the minute and y as that
     * side's value. A marked point that belongs to the other side is skipped completely, marker
     * and point alike. Corner ("c") and goal ("g") markers are 18 by 18 and red card ("rc")
     * markers 15 by 15, each pointing at an image in the app's asset folder. An empty list returns
     * null because result is only set inside the loop.
     */
    public static String toStatsJson(List<MatchStat> stats, boolean isHome) {
        String result = null;
        try {
            JSONArray arr = new JSONArray();
            for (int i = 0; i < stats.size(); ++i) {
                JSONObject obj = new JSONObject();
                MatchStat s = stats.get(i);
                obj.put("x", s.minute);
                if (isHome) obj.put("y", s.homeValue);
                else obj.put("y", s.awayValue);
                if (s.symbol != null) {
                    if (isHome != s.isHome) continue;
                    JSONObject markerObj = new JSONObject();
                    String symbol = null;
                    if (s.symbol.equals("c")) {
                        symbol = s.isHome ? "raceview_corner_h" : "raceview_corner_a";
                        markerObj.put("width", 18);
                        markerObj.put("height", 18);
                    } else if (s.symbol.equals("g")) {
                        symbol = s.isHome ? "raceview_goal_h" : "raceview_goal_a";
                        markerObj.put("width", 18);
                        markerObj.put("height", 18);
                    } else if (s.symbol.equals("rc")) {
                        symbol = "raceview_red_card";
                        markerObj.put("width", 15);
                        markerObj.put("height", 15);
                    }
                    markerObj.put("symbol", String.format("url(file:///android_asset/image/%s.png)", symbol));
                    obj.put("marker", markerObj);
                }
                arr.put(obj);
                // Re-serialized after each point, so if an exception stops the loop the text up to
                // the last completed point is returned.
                result = arr.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
