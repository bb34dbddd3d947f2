/*
 * Lists the leagues of one country, given by the id and name extras, and opens MatchListActivity
 * for a tapped league. onCreate builds a signed HTTPS GET to the m1/country/league/<id> path with
 * the session token as the u parameter. It runs the request through HttpTask with this activity as
 * listener, and onResult fills the ListView from the reply's data array. Each row is a JSONObject
 * whose id and name become the extras of the next screen.
 */
package com.zenlanor.sports.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.sports.adapter.JsonArrayAdapter;
import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.network.HttpTask;
import com.zenlanor.sports.network.ResultListener;
import com.zenlanor.sports.util.AppSettings;
import com.zenlanor.sports.util.UrlBuilder;
import com.zenlanor.sports.util.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryActivity extends AppCompatActivity implements View.OnClickListener, ResultListener
{
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a6);

        Intent it = getIntent();
        String countryId = it.getStringExtra("id"), countryName = it.getStringExtra("name");

        TextView nameText = (TextView) findViewById(R.id.d4);
        nameText.setText(countryName);

        Intent intent = new Intent(this, HttpTask.class);
        Uri.Builder urlBuilder = new Uri.Builder();
        urlBuilder.scheme("https")
                .authority(AppSettings.getProperties().getProperty("api_url"))
                .appendPath("m1").appendPath("country").appendPath("league").appendPath(countryId)
                .appendQueryParameter("u", UserSession.getInstance().getToken());
        intent.putExtra("url", UrlBuilder.signUrl(urlBuilder));
        intent.putExtra("method", "GET");

        new HttpTask(this).execute(intent);

        findViewById(R.id.cw).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.du);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override public final void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                try
                {
                    // The cast relies on the adapter returning each element of the data array as a
                    // JSONObject; a row without id or name throws, and the tap then does nothing.
                    JSONObject json = (JSONObject) listView.getItemAtPosition(position);
                    Intent it = new Intent(CountryActivity.this, MatchListActivity.class);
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
    }

    @Override
    public final void onResult(Bundle bundle)
    {
        // A null result leaves the list as it was and shows no message.
        String result = bundle.getString("result", null);
        if (result != null)
        {
            try
            {
                JSONObject resp = new JSONObject(result);
                JSONArray data = resp.getJSONArray("data");
                // An empty array still gets an adapter, so the list is cleared and the f_ toast is
                // shown as well.
                if (data.length() == 0)
                {
                    Toast.makeText(this, R.string.f_, Toast.LENGTH_SHORT).show();
                }
                listView.setAdapter(new JsonArrayAdapter(data, this));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.cw:
                finish();
                break;
        }
    }
}
