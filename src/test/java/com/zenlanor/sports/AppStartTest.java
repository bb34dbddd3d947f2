package com.zenlanor.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zenlanor.sports.account.CountdownActivity;
import com.zenlanor.sports.account.MainActivity;
import com.zenlanor.sports.totalscore.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTestBase {

    @Test
    public void splashLeadsToMainScreenListingTodaysMatches() {
        CountdownActivity splash = Robolectric.buildActivity(CountdownActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor("the main screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        ListView list = main.findViewById(R.id.dg);
        waitFor("today's matches", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertTrue(list.getAdapter().getCount() > 0);
    }
}
