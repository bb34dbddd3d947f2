/*
 * Contract for a list that loads pages as the user pulls up: it exposes its footer view and page
 * counters, and fetches the next page.
 */
package com.zenlanor.sports.common;

import com.zenlanor.sports.view.PullUpLoadListViewFooter;

public interface PullUpFooterHolder {
    void setFooter(final PullUpLoadListViewFooter footer);

    boolean isLoadMoreEnabled();

    boolean isLoading();

    int getCurrentPage();

    PullUpLoadListViewFooter getFooter();

    int getTotalPages();

    void loadNextPage();
}
