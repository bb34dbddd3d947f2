/*
 * Holds one timestamped odds quote for a market as filled by Match.loadOdds, with home, draw and
 * away prices or a line with home and away prices. compareLine ranks two quotes by the size of
 * their averaged line.
 */
package com.zenlanor.sports.a;

@SuppressWarnings("unused")
public final class Match2 {
    public String label;
    public String type;
    public String line;
    public String homeLineOdds;
    public String awayLineOdds;
    public String timeText;
    public String homeWinOdds;
    public String drawOdds;
    public String awayWinOdds;
    public long timestamp;
    public int homeGoals;
    public int awayGoals;
    public int homeCorners;
    public int awayCorners;

    private boolean isLineEmpty() {
        return line == null || line.isEmpty();
    }

    /**
     * Averages a split line such as "-0.5,-1" to -0.75 and returns -100 when line is empty, a case
     * compareLine rules out before calling it.
     */
    private double parseLine() {
        double result = -100;
        if (line != null && !line.isEmpty()) {
            String[] parsed = line.split(",");
            if (parsed.length == 1) {
                result = Double.parseDouble(parsed[0]);
            } else {
                result = (Double.parseDouble(parsed[0]) + Double.parseDouble(parsed[1])) / 2.0;
            }
        }
        return result;
    }

    // returns 0 if either line is empty or both are equal, otherwise 1 if this line's absolute value is larger, else -1
    public int compareLine(Match2 another) {
        if (this.isLineEmpty() || another.isLineEmpty())
            return 0;

        double l1 = parseLine();
        double l2 = another.parseLine();
        double diff = l1 - l2;
        if (Math.abs(diff) < 0.0001) {
            return 0;
        }
        // Once the values differ, only their magnitude counts, so "0.5" against "-0.5" gives -1
        // even though the signs are opposite.
        if (Math.abs(l1) > Math.abs(l2)) {
            return 1;
        } else {
            return -1;
        }
    }
}
