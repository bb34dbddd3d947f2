/*
 * Receives the filtered matches that FilterTask delivers on the main thread.
 */
package com.zenlanor.sports.network;

import com.zenlanor.sports.a.Match;

import java.util.List;

public interface ResultsListener {
    void onResults(List<Match> result);
}
