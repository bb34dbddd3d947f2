/*
 * Turns parallel arrays of JSON keys and string resource ids into one JSONObject whose values are
 * strings resolved through the given context, so they follow that context's locale. Each of the
 * two public methods passes a fixed key list and id list to the shared private build method.
 */
package com.zenlanor.sports.util;

import android.content.Context;

import com.zenlanor.sports.totalscore.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the label strings the asset web pages read through getI18nJson(), in the app's language.
 */
public final class LocalizedStringsBuilder {
    /**
     * Used only to resolve the resource ids into strings.
     */
    private final Context context;

    public LocalizedStringsBuilder(Context context) {
        this.context = context;
    }

    /**
     * keys[i] is paired with ids[i], and the loop runs over keys, so ids must be at least as long
     * or the call throws ArrayIndexOutOfBoundsException.
     */
    private JSONObject build(String[] keys, int[] ids) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keys.length; i++) {
                json.put(keys[i], context.getString(ids[i]));
            }
        } catch (JSONException e) {
            // A JSONException ends the loop early, and the keys put before it are still returned.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Labels of league_table.html, league_corner.html and league_card.html.
     */
    public JSONObject buildLeagueTableStrings() {
        // 15 keys against 15 ids, matched by position: index 9 pairs points with
        // R.string.web_points.
        return build(new String[]{"pos", "team", "played", "won", "drawn", "lost", "goals_for", "goals_against", "goal_diff",
                        "points", "corners_for", "corners_against", "yellow_cards", "red_cards", "no_data"},
                new int[]{R.string.web_pos, R.string.web_team, R.string.web_played, R.string.web_won, R.string.web_drawn,
                        R.string.web_lost, R.string.web_goals_for, R.string.web_goals_against, R.string.web_goal_diff,
                        R.string.web_points, R.string.web_corners_for, R.string.web_corners_against,
                        R.string.web_yellow_cards, R.string.web_red_cards, R.string.web_no_data});
    }

    /**
     * Labels of match_history.html, match_stats.html and live_stats.html.
     */
    public JSONObject buildWebMatchStrings() {
        // 17 keys and 17 ids, in the same order, so no_data at index 16 gets R.string.web_no_data.
        return build(new String[]{"home", "away", "h2h", "date", "league", "score", "goals", "corners", "handicap", "attacks",
                        "dangerous_attacks", "shoot_on_target", "shoot_off_target", "minute", "vip_only", "sign_up", "no_data"},
                new int[]{R.string.web_home, R.string.web_away, R.string.web_h2h, R.string.web_date, R.string.web_league,
                        R.string.web_score, R.string.web_goals, R.string.web_corners, R.string.web_handicap,
                        R.string.web_attacks, R.string.web_dangerous_attacks, R.string.web_shoot_on_target,
                        R.string.web_shoot_off_target, R.string.web_minute, R.string.web_vip_only, R.string.web_sign_up,
                        R.string.web_no_data});
    }
}
