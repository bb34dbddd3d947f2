/*
 * Keeps one shared LRU cache of matches keyed by string; it holds at most 50 entries and evicts
 * the least recently used one when full.
 */
package com.zenlanor.sports.common;

import android.util.LruCache;

import com.zenlanor.sports.a.Match;

public final class ItemCache {
    private ItemCache() {
        this.cache = new LruCache<>(50); // holds up to 50 items
    }

    private static ItemCache instance = null;

    public static ItemCache getInstance() {
        if (instance == null) {
            instance = new ItemCache();
        }
        return instance;
    }

    public static final String PREFIX = "simple";

    public LruCache<String, Match> cache;

    public final Match get(final String str) {
        return this.cache.get(str);
    }

    /**
     * Stores the match under PREFIX followed by str, so "42" becomes the key "simple42".
     */
    public final void put(final String str, final Match m) {
        this.cache.put(PREFIX + str, m);
    }
}
