/*
 * Loads the next page of a match list when it is scrolled to its last row, using the paging state
 * and footer held in the controller's loadMoreState. At the last page it shows an end footer, or
 * hides the footer when loading more is disabled; otherwise it shows a loading footer and asks for
 * the next page.
 */
package com.zenlanor.sports.util;

import android.view.View;
import android.widget.AbsListView;

import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.view.PullUpLoadListViewFooter;

public final class MatchListScrollListener implements AbsListView.OnScrollListener {
    final MatchListController controller;

    public MatchListScrollListener(MatchListController controller) {
        this.controller = controller;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 滚动到头
        boolean scrollEnd = false;
        // 判断是否滚动到底部
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            scrollEnd = true;
        }

        if (scrollEnd) {
            // onScroll fires repeatedly; isLoading keeps one request per page, and a
            // visibleItemCount of 0 skips calls on an empty list.
            if (visibleItemCount > 0 && !controller.loadMoreState.isLoading()) {
                // 已到最后一页
                if (controller.loadMoreState.getCurrentPage() >= controller.loadMoreState.getTotalPages()) {
                    if (controller.loadMoreState.getFooter() != null) {
                        if (controller.loadMoreState.isLoadMoreEnabled()) {
                            controller.loadMoreState.getFooter().setVisibility(View.VISIBLE);
                            controller.loadMoreState.getFooter().setState(PullUpLoadListViewFooter.State.END, controller.activity.getString(R.string.dc));
                        } else
                            controller.loadMoreState.getFooter().setVisibility(View.GONE);
                    }
                } else {
                    if (controller.loadMoreState.getFooter() == null) {
                        // The footer is created and added to the list only once, the first time a
                        // further page is needed.
                        controller.loadMoreState.setFooter(new PullUpLoadListViewFooter(controller.activity));
                        controller.listView.addFooterView(controller.loadMoreState.getFooter());
                    }

                    controller.loadMoreState.getFooter().setVisibility(View.VISIBLE);
                    controller.loadMoreState.getFooter().setState(PullUpLoadListViewFooter.State.LOADING, "");

                    controller.loadMoreState.loadNextPage();
                }
            }
        }
    }
}
