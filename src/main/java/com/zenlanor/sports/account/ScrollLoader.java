/*
 * Scroll listener that loads more matches for MatchListActivity when its list reaches the end. It
 * works directly on the activity's package-private fields. When the last item is visible and no
 * request is running, it takes one of two paths. If pages remain, it shows the footer in LOADING
 * state, increments currentPage and requests that page into pageCallback. Otherwise it sets the
 * footer's end label.
 */
package com.zenlanor.sports.account;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import com.zenlanor.sports.network.HttpTask;
import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.util.UrlBuilder;
import com.zenlanor.sports.view.PullUpLoadListViewFooter;

final class ScrollLoader implements AbsListView.OnScrollListener
{
    final MatchListActivity activity;

    ScrollLoader(MatchListActivity matchListActivity)
    {
        activity = matchListActivity;
    }

    @Override public final void onScrollStateChanged(AbsListView absListView, int scrollState) {}

    @Override public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Example: 10 visible items starting at 10 out of 20 gives 10 + 10 == 20, the bottom; an
        // attached footer view is counted in totalItemCount too.
        boolean atBottom = firstVisibleItem + visibleItemCount == totalItemCount;
        // The loading flag stops the repeated onScroll calls at the bottom from sending duplicate
        // requests.
        if (atBottom && !activity.loading)
        {
            if (activity.currentPage < activity.totalPages)
            {
                // The footer is created and attached once; later pages only make it visible again.
                if (activity.footer == null)
                {
                    activity.footer = new PullUpLoadListViewFooter(activity);
                    activity.listView.addFooterView(activity.footer);
                }
                activity.footer.setVisibility(View.VISIBLE);
                activity.footer.setState(PullUpLoadListViewFooter.State.LOADING, "");
                if (activity.currentPage < activity.totalPages)
                {
                    // Example: with currentPage 1 and totalPages 3, page 2 is requested, and
                    // loading stays true until pageCallback clears it.
                    activity.currentPage++;
                    activity.loading = true;
                    Intent intent = new Intent(activity, HttpTask.class);
                    intent.putExtra("url", UrlBuilder.buildScheduleUrl(activity.leagueId, activity.currentPage));
                    intent.putExtra("method", "GET");
                    new HttpTask(activity.pageCallback).execute(intent);
                }
            }
            else if (activity.footer != null)
            {
                // The end label appears only if an earlier page request created the footer.
                activity.footer.setState(PullUpLoadListViewFooter.State.END, activity.getString(R.string.dc));
            }
        }
    }
}
