package com.zenlanor.sports.util;

import com.zenlanor.sports.a.Match;

/**
 * Holds the match whose header values (penalties, round, status) the detail screen shows.
 */
public final class ConfigHolder {
    /**
     * Set once in the constructor; the holder never switches to another match.
     */
    public final Match match;

    public ConfigHolder(Match match) {
        this.match = match;
    }
}
