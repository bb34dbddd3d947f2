package com.zenlanor.sports.util;

import org.joda.time.DateTime;

import com.zenlanor.sports.a.Match;

/**
 * Mutable filter state for a match list. Only the flags read in matches() affect filtering.
 */
public final class MatchFilter {
    public boolean liveOnly = false;
    public boolean cornerLineOnly = false;
    public boolean likedOnly = false;
    public boolean upcomingOnly = false;
    public boolean finishedOnly = false;

    public int page = 1;

    public int tab;

    public DateTime startTime;

    public int tabPage;
    public int tabPageCount;

    /**
     * liveOnly overrides the other flags: a live or gameLive match passes regardless of corners line or
     * liked state.
     */
    public boolean matches(Match match) {
        if (liveOnly) {
            if ( (Match.hasValue(match.gameLive) || match.isLive()) ) {
                return true;
            } else
                return false;
        } else {
            if (cornerLineOnly) {
                // cornerLineOnly requires at least one corners line, pre-match or in play.
                if (! (Match.hasValue(match.cornersLine) || Match.hasValue(match.inPlayCornersLine)) ) {
                    return false;
                }
            }

            if (likedOnly) {
                if (! match.liked) {
                    return false;
                }
            }
        }

        return true;
    }
}
