/*
 * Lists the countries of one continent, given by the id and name extras, and opens CountryActivity
 * for a tapped country. A signed HTTPS GET to m1/continent/country/<id> with the session token is
 * sent through HttpTask while a ProgressWheel spins. onResult puts the reply's data array in the
 * list and stops the wheel. With CountryActivity and MatchListActivity it forms a continent,
 * country and league drill-down in which each screen passes id and name to the next.
 */
package com.zenlanor.sports.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.sports.adapter.JsonArrayAdapter;
import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.network.HttpTask;
import com.zenlanor.sports.network.ResultListener;
import com.zenlanor.sports.util.AppSettings;
import com.zenlanor.sports.util.UrlBuilder;
import com.zenlanor.sports.util.UserSession;
import com.todddavies.components.progressbar.ProgressWheel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeagueActivity extends BaseActivity implements View.OnClickListener, ResultListener
{
    private ListView listView;
    private ProgressWheel progressWheel;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a4);

        Intent intent = getIntent();
        String continentId = intent.getStringExtra("id");
        String continentName = intent.getStringExtra("name");

        Intent requestIntent = new Intent(this, HttpTask.class);
        Uri.Builder urlBuilder = new Uri.Builder();
        urlBuilder.scheme("https")
                .authority(AppSettings.getProperties().getProperty("api_url"))
                .appendPath("m1").appendPath("continent").appendPath("country").appendPath(continentId)
                .appendQueryParameter("u", UserSession.getInstance().getToken());
        requestIntent.putExtra("url", UrlBuilder.signUrl(urlBuilder));
        requestIntent.putExtra("method", "GET");

        new HttpTask(this).execute(requestIntent);

        progressWheel = (ProgressWheel) findViewById(R.id.d6);
        // onResult stops this wheel once a result string arrives.
        progressWheel.spin();

        TextView nameText = (TextView) findViewById(R.id.d4);
        nameText.setText(continentName);

        listView = (ListView) findViewById(R.id.d7);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override public final void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                try
                {
                    // The cast relies on the adapter returning each data element as a JSONObject;
                    // a row missing id or name throws, and the tap is only logged.
                    JSONObject json = (JSONObject) listView.getItemAtPosition(position);
                    Intent it = new Intent(LeagueActivity.this, CountryActivity.class);
                    it.putExtra("id", json.getString("id"));
                    it.putExtra("name", json.getString("name"));
                    startActivity(it);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.cw).setOnClickListener(this);
    }

    @Override public final void onResult(Bundle bundle)
    {
        // A null result skips both the list update and stopping the wheel.
        String result = bundle.getString("result", null);
        if (result != null)
        {
            try
            {
                JSONObject resp = new JSONObject(result);
                JSONArray data = resp.getJSONArray("data");
                // Unlike CountryActivity, an empty data array just shows an empty list with no
                // toast.
                listView.setAdapter(new JsonArrayAdapter(data, this));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Placed after the try so the wheel stops whether or not the JSON parsed.
            progressWheel.stopSpinning();
        }
    }

    @Override public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.cw:
                finish();
                break;
        }
    }
}
