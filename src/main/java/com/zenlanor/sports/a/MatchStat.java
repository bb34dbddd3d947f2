/*
 * Holds one point of a per-minute home/away stat series read from a three-element JSON array, plus
 * an optional event marker set by Match.sortStats.
 */
package com.zenlanor.sports.a;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings("unused")
public final class MatchStat {
    public int homeValue = 0;
    public int awayValue = 0;
    public int minute = 0;  // "half" is 45, "full" is 90
    public String symbol;   // marker: "c", "g" or "rc"
    public boolean isHome;  // event belongs to home or away team

    /**
     * Each value is read as a string and then parsed, so a non-numeric entry throws
     * NumberFormatException rather than JSONException.
     */
    public void parseJson(JSONArray arr) throws JSONException {
        String str = arr.getString(0);
        if (str.equals("half")) {
            str = "45";
        } else if (str.equals("full")) {
            str = "90";
        }
        minute = Integer.parseInt(str);
        homeValue = Integer.parseInt(arr.getString(1));
        awayValue = Integer.parseInt(arr.getString(2));
    }

    /**
     * isHome is not copied; sortStats sets it after each copy.
     */
    public void copyFrom(MatchStat stat) {
        homeValue = stat.homeValue;
        awayValue = stat.awayValue;
        minute = stat.minute;
        symbol = stat.symbol;
    }
}
