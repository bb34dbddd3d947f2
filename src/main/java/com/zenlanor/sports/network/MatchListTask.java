/*
 * Fetches one page of matches on a background thread and reports to a MatchListCallback.
 * showLoading runs before the fetch. loadMatches picks an endpoint from the MatchFilter, signs and
 * GETs the URL, parses each data entry with MatchParser and stamps it with the fetch time.
 * showResults then receives the list with currentPage and totalPages, which loadMatches sets from
 * the response. A null list means the body could not be read as the expected JSON.
 */
package com.zenlanor.sports.network;

import android.net.Uri;
import android.os.AsyncTask;

import com.zenlanor.sports.a.Match;
import com.zenlanor.sports.util.AppSettings;
import com.zenlanor.sports.util.MatchFilter;
import com.zenlanor.sports.util.MatchParser;
import com.zenlanor.sports.util.UrlBuilder;
import com.zenlanor.sports.util.UserSession;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONObject;

public final class MatchListTask extends AsyncTask {

    public MatchListCallback listener;
    public MatchFilter query;
    /**
     * Stays -1, like totalPages, when the response has no pagination object.
     */
    private int currentPage = -1;
    private int totalPages = -1;

    public MatchListTask(MatchListCallback listener, MatchFilter query) {
        super();
        this.listener = listener;
        this.query = query;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        listener.showLoading();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadMatches();
    }

    @Override
    protected final void onPostExecute(Object results) {
        List list = (List) results;
        super.onPostExecute(list);
        // results is null when loading failed, so the callback must handle a null list.
        listener.showResults(list, currentPage, totalPages);
    }

    private List<Match> loadMatches() {
        // The same filter object is shared, so a startTime filled in below stays set on the
        // caller's query.
        MatchFilter f = this.query;
        Uri.Builder builder = new Uri.Builder();
        // The branches are checked in order: upcomingOnly, then finishedOnly, then tab 4,
        // then today.
        if (f.upcomingOnly) {
            builder.scheme("https").authority(AppSettings.getProperties().getProperty("api_url"));
            builder.appendPath("m1").appendPath("match").appendPath("schedule");
            if (f.startTime == null) {
                f.startTime = DateTime.now();
            }
            // Builds midnight of startTime's date in the default zone; withZone keeps the same
            // instant. In a zone at UTC+2 it sends the instant of 22:00 UTC on the previous day,
            // in epoch seconds.
            DateTime midnight = new DateTime(f.startTime.getYear(), f.startTime.getMonthOfYear(),
                    f.startTime.getDayOfMonth(), 0, 0, 0).withZone(DateTimeZone.UTC);
            String time = String.valueOf(midnight.getMillis() / 1000);
            builder.appendQueryParameter("time", time);
            // Here and in finishedOnly the page number is page; the today tabs use
            // tabPage.
            builder.appendQueryParameter("page", String.valueOf(f.page));
        } else if (f.finishedOnly) {
            builder.scheme("https").authority(AppSettings.getProperties().getProperty("api_url"));
            builder.appendPath("m1").appendPath("match").appendPath("tips");
            if (f.startTime == null) {
                f.startTime = DateTime.now();
            }
            builder.appendQueryParameter("type", "all");
            builder.appendQueryParameter("page", String.valueOf(f.page));
        } else if (f.tab == 4) {
            builder.scheme("https").authority(AppSettings.getProperties().getProperty("api_url"));
            builder.appendPath("m1").appendPath("match").appendPath("fav");
            builder.appendQueryParameter("page", String.valueOf(f.tabPage));
        } else {
            builder.scheme("https").authority(AppSettings.getProperties().getProperty("api_url"));
            builder.appendPath("m1").appendPath("match").appendPath("today");
            // Tab 1 sends no page; a tab outside 1 to 4 sends no type at all.
            if (f.tab == 1) {
                builder.appendQueryParameter("type", "inplay");
            } else if (f.tab == 2) {
                builder.appendQueryParameter("type", "upcoming");
                builder.appendQueryParameter("page", String.valueOf(f.tabPage));
            } else if (f.tab == 3) {
                builder.appendQueryParameter("type", "ended");
                builder.appendQueryParameter("page", String.valueOf(f.tabPage));
            } else if (f.tab == 4) {
                builder.appendQueryParameter("type", "fav");
            }
        }
        // Added before signUrl so the token is part of the URL that signUrl receives.
        builder.appendQueryParameter("u", UserSession.getInstance().getToken());
        String url = UrlBuilder.signUrl(builder);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().addHeader("Content-Encoding", "gzip").url(url).build();
        // Left empty on a network failure; parsing "" then throws, so the method returns null.
        String result = "";
        try {
            Response response = client.newCall(request).execute();
            result = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<Match> matches = new ArrayList<Match>();
        DateTime now = DateTime.now();
        try {
            JSONObject matchList = new JSONObject(result);
            if (matchList.has("pagination")) {
                JSONObject obj = matchList.getJSONObject("pagination");
                // optInt falls back to 1 when a pagination key is missing.
                currentPage = obj.optInt("current", 1);
                totalPages = obj.optInt("pages", 1);
            }
            JSONArray data = matchList.getJSONArray("data");
            for (int i = 0; i < data.length(); ++i) {
                JSONObject json = data.getJSONObject(i);
                Match m = MatchParser.parseMatch(json);
                // All matches from one response share the same updatedAt instant.
                m.updatedAt = now;
                matches.add(m);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A single bad entry discards the whole list, though the page counts may already have
            // been set.
            matches = null;
        }
        return matches;
    }

}
