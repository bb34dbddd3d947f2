/*
 * Filters a list of matches on a background thread and passes the result to the listener on the
 * main thread. doInBackground takes the list as its first parameter. The kept matches stay in
 * their input order.
 */
package com.zenlanor.sports.network;

import android.os.AsyncTask;

import com.zenlanor.sports.common.FilterHolder;
import com.zenlanor.sports.a.Match;
import com.zenlanor.sports.util.MatchFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the matches that pass filter and whose league is selected in FilterHolder for
 * filter.tab.
 */
public final class FilterTask extends AsyncTask {

    public MatchFilter filter;
    public ResultsListener listener;

    @Override
    protected final Object doInBackground(Object[] params) {
        // The task must be executed with the match list as its first argument; any further
        // arguments are ignored.
        List<Match> m = ((List[]) params)[0];
        List list = new ArrayList();
        Iterator<Match> itr = m.iterator();
        while (itr.hasNext()) {
            Match o = itr.next();
            if (filter.matches(o)) {
                // The league check runs only for matches that already passed filter.matches.
                if (FilterHolder.getInstance().isSelected(o.leagueId, filter.tab)) {
                    list.add(o);
                }
            }
        }
        return list;
    }

    @Override
    protected final void onPostExecute(Object result) {
        List list = (List) result;
        super.onPostExecute(list);
        listener.onResults(list);
    }

    public FilterTask(ResultsListener listener, MatchFilter matchFilter) {
        super();
        this.filter = matchFilter;
        this.listener = listener;
    }

}
