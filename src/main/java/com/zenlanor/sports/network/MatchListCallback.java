/*
 * Receives MatchListTask's loading signal before a fetch and its results with page counts after.
 */
package com.zenlanor.sports.network;

import com.zenlanor.sports.a.Match;

import java.util.List;

public interface MatchListCallback {

    void showLoading();
    void showResults(List<Match> result, int currentPage, int totalPages);
}
