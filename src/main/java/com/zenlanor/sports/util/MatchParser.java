/*
 * Turns one JSON object of a match list reply into a Match. An object with a type key is a marker
 * row: only type upcoming is recognized, setting rowType 51 and the count. Any other object is a
 * full match whose keys read with getString are required, so one missing key aborts the whole
 * parse with JSONException, while keys read with opt methods fall back to 0 or null.
 */
package com.zenlanor.sports.util;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zenlanor.sports.a.Match;
import com.zenlanor.sports.a.MatchEvent;

public final class MatchParser {
    /**
     * 解析JSONObject到Match对象
     */
    public static Match parseMatch(JSONObject obj) throws JSONException {
        Match match = new Match();

        // Any type value other than upcoming still yields a Match, holding only its defaults.
        if (obj.has("type")) {
            if ("upcoming".equals(obj.optString("type",""))) {
                match.rowType = 51;
                match.extraCount = obj.optInt("count", 0);
            }
        } else {
            match.id = obj.getString("id");
            match.league = obj.getString("l");
            match.setHomeName(obj.getString("h"));
            match.setAwayName(obj.getString("a"));

            // Corners, goals and cards are kept as strings exactly as sent.
            match.homeCorners = obj.getString("hc");
            match.awayCorners = obj.getString("ac");
            match.homeGoals = obj.getString("hg");
            match.awayGoals = obj.getString("ag");
            match.homeYellowCards = obj.getString("hyc");
            match.awayYellowCards = obj.getString("ayc");
            match.homeRedCards = obj.getString("hrc");
            match.awayRedCards = obj.getString("arc");
            String lci = obj.optString("lci", "0");
            // A non-numeric "lci" falls back to league id 0 instead of failing the parse.
            try {
                match.leagueId = Integer.parseInt(lci);
            } catch (Exception e) {
                match.leagueId = 0;
            }
            match.lastMinute = obj.optInt("lm", 0);

            // stm is in seconds, so 90 becomes 90000 ms; a missing stm gives 0, the epoch. The
            // formatted text uses JodaTime's default zone.
            DateTime time = new DateTime(obj.optLong("stm") * 1000 );
            match.setStartTime(time.toString("yyyy-MM-dd HH:mm:ss"));


            match.status = obj.getString("sta");
            match.progress = obj.getString("perc");
            match.liveStatus = obj.optInt("li", 0);
            // Only the exact string "1" marks the match as liked. Absent, null or any other
            // value means not liked.
            String ul = obj.optString("ul", null);
            if (ul != null && ul.equals("1")) {
                match.liked = true;
            } else {
                match.liked = false;
            }
            // Optional text fields fall back to null, not an empty string, when their key is
            // absent.
            match.remarks = obj.optString("ur",null);
            match.gameLive = obj.optString("gl",null);
            match.referee = obj.optString("cr", null);
            match.guideUrl = obj.optString("gu", null);
            match.coverage = obj.optString("co", null);

            match.clipUrl = obj.optString("cu", null);
            match.goals15Min = obj.optString("g15", null);
            match.fullTimeResult = obj.optString("ftr", null);

            match.isPreview = obj.optString("ispv", null);

            // Only the first element of each line array is used. An empty array throws
            // JSONException.
            if (obj.has("pa")) {
                match.handicapLine = obj.getJSONArray("pa").getString(0);
            }
            if (obj.has("ia")) {
                match.inPlayHandicapLine = obj.getJSONArray("ia").getString(0);
            }

            if (obj.has("pg")) {
                match.goalsLine = obj.getJSONArray("pg").getString(0);
            }
            if (obj.has("ig")) {
                match.inPlayGoalsLine = obj.getJSONArray("ig").getString(0);
            }

            if (obj.has("pc")) {
                match.cornersLine = obj.getJSONArray("pc").getString(0);
            }
            if (obj.has("ic")) {
                match.inPlayCornersLine = obj.getJSONArray("ic").getString(0);
            }

            if (obj.has("events")) {
                JSONArray events = obj.getJSONArray("events");
                if (events != null) {
                    for (int i = 0; i < events.length(); i++) {
                        MatchEvent matchEvent = new MatchEvent();

                        JSONObject eventObj = events.getJSONObject(i);
                        // Each event needs tp, h, t and pe; a missing one fails the whole match
                        // with JSONException.
                        String eventType = eventObj.getString("tp");
                        String eventH = eventObj.getString("h");
                        String eventTime = eventObj.getString("t");
                        String eventPosition = eventObj.getString("pe");

                        // Only the value h marks a home event; anything else counts as away.
                        matchEvent.home = eventH.equals("h");
                        matchEvent.type = eventType;
                        // A non-numeric pe throws NumberFormatException, which, unlike the lci
                        // parse above, is not caught and leaves this method.
                        matchEvent.position = Integer.parseInt(eventPosition);
                        match.events.add(matchEvent);
                    }
                }
            }
        }
        return match;
    }
}
