/*
 * Drives the app's start under Robolectric against the API server that AppTestBase starts: the
 * splash handing over to MainActivity, the bottom tab bar, and the main screen after recreation.
 * Each test advances the main looper through waitFor or idle() while requests run on background
 * threads. Results are read from shadows, the fragment manager and ShadowToast.
 */
package com.zenlanor.sports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.sports.account.CountdownActivity;
import com.zenlanor.sports.account.MainActivity;
import com.zenlanor.sports.match.DateMatchFragment;
import com.zenlanor.sports.match.MatchListFragment;
import com.zenlanor.sports.match.MatchListFragment2;
import com.zenlanor.sports.match.MenuFragment;
import com.zenlanor.sports.match.SportsHomeFragment;
import com.zenlanor.sports.match.WebPageFragment;
import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.util.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AppStartTest extends AppTestBase {

    /** The warm-up call logs out an expired session and the splash moves on to the main screen. */
    @Test
    public void splashLogsOutExpiredSessionAndOpensMainScreen() {
        // commit() writes synchronously, so the token and username are stored before the splash is
        // created.
        RuntimeEnvironment.getApplication().getSharedPreferences("userprofile", Context.MODE_PRIVATE)
                .edit().putString("token", "0123456789abcdef0123456789abcdef").putString("username", "demo").commit();
        CountdownActivity splash = Robolectric.buildActivity(CountdownActivity.class).setup().get();
        // A one-element array lets the lambda keep the intent, because getNextStartedActivity
        // removes it from the queue and a second call would not return it.
        Intent[] next = new Intent[1];
        waitFor("the main screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);

        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Only the token is cleared; the username stays, as the next line checks.
        assertNull(UserSession.getInstance().getToken());
        assertEquals("demo", UserSession.getInstance().getUsername());
        assertEquals("User session expired, logged out", ShadowToast.getTextOfLatestToast());
    }

    /** The six bottom tabs swap their fragments into the container; back twice leaves. */
    @Test
    public void bottomTabsSwapFragmentsAndBackTwiceLeaves() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.dg);
        // Waits for the first list to fill, so the tab clicks start from a loaded main screen.
        waitFor("today's matches", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        // The arrays are parallel: clicking tabs[i] must leave an instance of shown[i] in R.id.e2.
        int[] tabs = {R.id.k3, R.id.k6, R.id.k9, R.id.kb, R.id.ke, R.id.k0};
        Class<?>[] shown = {DateMatchFragment.class, MatchListFragment2.class, SportsHomeFragment.class,
                WebPageFragment.class, MenuFragment.class, MatchListFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // The fragment transaction runs on the main looper, so it has to be idled before
            // findFragmentById sees the new fragment.
            shadowOf(main.getMainLooper()).idle();
            Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.e2);
            assertEquals(shown[i], fragment.getClass());
        }

        // The first Back only shows the R.string.bf toast; a second Back finishes the activity.
        main.onBackPressed();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.bf), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** A recreated main screen shows the tab it showed before, alone and highlighted. */
    @Test
    public void recreatedMainScreenKeepsItsTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.k3).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate() destroys the activity and builds it again from its saved state; the idle
        // after it lets pending fragment work run.
        MainActivity main = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one child in R.id.e2 means no second fragment was added on top of the restored
        // one.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.e2)).getChildCount());
        assertEquals(DateMatchFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.e2).getClass());
        // R.id.k5 must have the R.color.ab colour and R.id.k2 must not.
        int highlighted = main.getResources().getColor(R.color.ab);
        assertEquals(highlighted, ((TextView) main.findViewById(R.id.k5)).getCurrentTextColor());
        assertTrue(highlighted != ((TextView) main.findViewById(R.id.k2)).getCurrentTextColor());
    }
}
