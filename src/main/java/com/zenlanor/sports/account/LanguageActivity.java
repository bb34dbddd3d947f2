/*
 * Lets the user pick one language from those offered for the configured site and returns it to the
 * caller. onCreate looks up the language ids for the site property and marks the one passed in the
 * language_id extra as checked. Each id is shown through LanguageUtil.languageName. Tapping a row
 * finishes with RESULT_OK and the tapped id in the same extra, while the cw view finishes without
 * setting a result.
 */
package com.zenlanor.sports.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenlanor.sports.adapter.CheckableArrayAdapter;
import com.zenlanor.sports.adapter.StringMapper;
import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.util.AppSettings;
import com.zenlanor.sports.util.LanguageUtil;

import java.util.Properties;

public class LanguageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private ListView listView;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a2);

        String selectedLanguage = getIntent().getStringExtra("language_id");
        Properties properties = AppSettings.getProperties();
        String[] availableLanguages = LanguageUtil.languageIdsFor(properties.getProperty("site"));
        // The checked position is found in the same array the adapter shows, so the two positions
        // line up.
        int checkedPosition = LanguageUtil.indexOf(availableLanguages, selectedLanguage);
        listView = (ListView) findViewById(R.id.d2);

        CheckableArrayAdapter adapter = new CheckableArrayAdapter(this, availableLanguages);
        adapter.selectedPosition = checkedPosition;
        // Rows display the mapped name, but the adapter items stay the raw ids, which onItemClick
        // reads back.
        adapter.formatter = new StringMapper()
        {
            @Override public final String map(String code)
            {
                return LanguageUtil.languageName(code);
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        findViewById(R.id.cw).setOnClickListener(this);
    }

    @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // The item is the id string, not the displayed name, because the adapter holds
        // availableLanguages.
        String languageId = (String) adapterView.getItemAtPosition(position);
        Intent data = new Intent();
        data.putExtra("language_id", languageId);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.cw:
                // Finishing without setResult leaves the caller the default result,
                // RESULT_CANCELED, with no data.
                finish();
                break;
        }
    }
}
