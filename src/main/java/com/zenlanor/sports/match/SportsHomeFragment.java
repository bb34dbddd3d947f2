/*
 * Shows two grids on a home screen: a fixed list of continents built in onCreate and a list of
 * popular leagues loaded in onResume. Popular leagues come from shared preferences when cached
 * within the last hour, otherwise from an HTTP GET whose reply is parsed, shown and written back
 * to that cache. Both grids use JsonNameAdapter over a JSONArray, and each click handler reads the
 * same array by grid position to start LeagueActivity or MatchListActivity with the entry's id and
 * name. onCreateView must have run before onResume, which fills the leagueGrid it assigns.
 */
package com.zenlanor.sports.match;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zenlanor.sports.account.LeagueActivity;
import com.zenlanor.sports.account.MatchListActivity;
import com.zenlanor.sports.adapter.JsonNameAdapter;
import com.zenlanor.sports.network.HttpTask;
import com.zenlanor.sports.network.ResultListener;
import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.util.AppSettings;
import com.zenlanor.sports.util.UrlBuilder;
import com.zenlanor.sports.util.UserSession;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SportsHomeFragment extends Fragment {
    /**
     * Objects with type, id and name; read by the continent adapter and its click handler.
     */
    private JSONArray continents;
    /**
     * Replaced on each load; the league click handler indexes it by grid position, so it must be
     * the array given to the adapter.
     */
    private JSONArray popularLeagues;
    private LeagueListener listener;
    /**
     * Null until onCreateView runs.
     */
    private GridView leagueGrid;
    // Main view
    private View rootView;

    /**
     * Creates a new instance.
     */
    public static SportsHomeFragment newInstance() {
        return new SportsHomeFragment();
    }

    /**
     * Constructor.
     */
    public SportsHomeFragment() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The continent list is rebuilt every time onCreate() runs; the ids are fixed, while the names
        // come from string resources so they follow the locale.
        continents = new JSONArray();

        try {
            // Insertion order is the order the continents appear in the grid; put returns the same
            // object, so each entry gains its name in place.
            continents.put(
                    new JSONObject("{\"type\":\"continent\",\"id\":\"8\"}").
                            put("name", getString(R.string.d2)));
            continents.put(
                    new JSONObject("{\"type\":\"continent\",\"id\":\"3\"}").
                            put("name", getString(R.string.d0)));
            continents.put(
                    new JSONObject("{\"type\":\"continent\",\"id\":\"2\"}").
                            put("name", getString(R.string.ck)));
            continents.put(
                    new JSONObject("{\"type\":\"continent\",\"id\":\"5\"}").
                            put("name", getString(R.string.cj)));
            continents.put(
                    new JSONObject("{\"type\":\"continent\",\"id\":\"10\"}").
                            put("name", getString(R.string.d4)));
            continents.put(
                    new JSONObject("{\"type\":\"continent\",\"id\":\"4\"}").
                            put("name", getString(R.string.ci)));
        } catch (final Exception e) {
            // Should never occur
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onResume() {
        super.onResume();
        final UserSession session = UserSession.getInstance();
        // Null when nothing is cached, which leads straight to a network fetch.
        String popularLeaguesString = session.prefs.getString("league_popular", null);
        //@formatter:off
        if (popularLeaguesString != null) {
            final String lastUpdate = session.prefs.getString("league_popular_last_update", null);
            // Cached leagues are reused for up to 60 minutes after the last update
            if (lastUpdate == null || Math.abs(Minutes.minutesBetween(
                    DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(lastUpdate),
                    DateTime.now()).getMinutes()) > 60) {
                // Minutes are counted whole: last update 10:00:00 and now 11:00:59 give 60, so the
                // cache is kept; at 11:01:00 they give 61 and the leagues are fetched again.
                // Math.abs makes a timestamp in the future count the same way.
                popularLeaguesString = null;
            }
        }
        if (popularLeaguesString == null) {
            final Intent httpIntent = new Intent(getActivity(), HttpTask.class);
            final Uri.Builder urlBuilder = new Uri.Builder();
            urlBuilder.scheme("https").authority(AppSettings.getProperties().getProperty(
                    "api_url")).appendPath("m1").appendPath("league").appendPath(
                    "popular").appendQueryParameter("u", UserSession.getInstance().getToken());

            // HttpTask receives the signed URL and the method as intent extras.
            httpIntent.putExtra("url", UrlBuilder.signUrl(urlBuilder));
            httpIntent.putExtra("method", "GET");
            // The callback can arrive after the view is gone; leagueGrid and getContext() are used as they
            // are at that moment.
            new HttpTask(new ResultListener() {
                @Override
                public final void onResult(final Bundle resultData) {
                    // A failed request has no result: it is read as an empty reply.
                    final String result = resultData.getString("result", "{}");
                    try {
                        // The reply must be an object holding a "data" array; the "{}" default has
                        // none, so getJSONArray throws and control goes to the catch block.
                        popularLeagues = new JSONObject(result).getJSONArray("data");
                        leagueGrid.setAdapter(new JsonNameAdapter(getContext(), popularLeagues));
                        // The array is stored as text and parsed back at the cached path; the
                        // timestamp uses the same pattern the staleness check parses, so the two
                        // must stay in step.
                        UserSession.getInstance().prefs.edit().putString("league_popular", popularLeagues.toString()).commit();
                        UserSession.getInstance().prefs.edit().putString("league_popular_last_update", DateTime.now().toString("yyyy-MM-dd HH:mm:ss")).commit();
                    } catch (final JSONException e) {
                        // Problem with JSON
                        e.printStackTrace();
                        // On a parse failure the grid keeps whatever adapter it had and
                        // clearLeagueCache is called.
                        UserSession.getInstance().clearLeagueCache();
                    }
                }
            }).execute(httpIntent);
        } else {
            // Use currently available popular leagues
                    try {
                        // No request is made on this path; a bad cached string is handled the same
                        // way as a bad reply.
                        popularLeagues = new JSONArray(popularLeaguesString);
                        leagueGrid.setAdapter(new JsonNameAdapter(getContext(), popularLeagues));
                    } catch (final JSONException e) {
                        // Problem with JSON
                        e.printStackTrace();
                        UserSession.getInstance().clearLeagueCache();
                    }
        }
        //@formatter:on
    }

    /**
     * Listener held by this fragment; cleared when the view is destroyed.
     */
    public interface LeagueListener {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.b9, container, false);
        // onCreate has already filled continents, so this grid is complete as soon as the view
        // exists.
        final GridView continentGrid =
                (GridView) rootView.findViewById(R.id.lc);
        continentGrid.setAdapter(new JsonNameAdapter(getContext(),
                continents));
        continentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                                    final int position, final long id) {
                try {
                    // Position maps directly to the index in continents because the adapter wraps
                    // that same array.
                    final JSONObject continent = continents.getJSONObject(position);
                    final String type = continent.getString("type");
                    // Both types open LeagueActivity with the entry's id and name as extras.
                    if (type.equals("continent")) {
                        final Intent intent =
                                new Intent(getContext(), LeagueActivity.class);
                        intent.putExtra("id", continent.getString("id"));
                        intent.putExtra("name",
                                continent.getString("name"));
                        startActivity(intent);
                    } else if (type.equals("country")) {
                        final Intent intent =
                                new Intent(getContext(), LeagueActivity.class);
                        intent.putExtra("id", continent.getString("id"));
                        intent.putExtra("name",
                                continent.getString("name"));
                        startActivity(intent);
                    }
                } catch (final JSONException e) {
                    // A malformed entry is logged and nothing is opened.
                    e.printStackTrace();
                }
            }
        });

        // This is assigned here so that onResume() and the HTTP callback can fill the grid once the view
        // exists.
        leagueGrid = (GridView) rootView.findViewById(R.id.le);
        leagueGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                                    final int position, final long id) {
                try {
                    // Position is taken as an index into popularLeagues; the chosen league opens
                    // MatchListActivity.
                    JSONObject league = popularLeagues.getJSONObject(position);
                    final Intent intent = new Intent(getContext(), MatchListActivity.class);
                    intent.putExtra("id", league.getString("id"));
                    intent.putExtra("name",
                            league.getString("name"));
                    startActivity(intent);
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        // The same view is also kept in rootView.
        return rootView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onDetach() {
        super.onDetach();

        // The listener reference is dropped on detach.
        listener = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onStart() {
        super.onStart();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onStop() {
        super.onStop();
    }

}
