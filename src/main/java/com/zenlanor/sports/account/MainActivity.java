/*
 * Hosts a bar of six tab buttons that swap fragments into container R.id.e2. highlightTab first
 * resets every icon and label to its plain drawable and color R.color.a8, then marks the chosen
 * tab. Each fragment is created on its tab's first click and kept in a field, so later clicks
 * reuse that instance. The highlighted tab id is written in onSaveInstanceState and read back in
 * onCreate. Back must be pressed twice within two seconds to leave, and result code 101 can switch
 * to the menu tab. An UpdateChecker is started on every create.
 */
package com.zenlanor.sports.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.sports.match.DateMatchFragment;
import com.zenlanor.sports.match.ItemListFragment;
import com.zenlanor.sports.match.MatchListFragment;
import com.zenlanor.sports.match.MatchListFragment2;
import com.zenlanor.sports.match.MenuFragment;
import com.zenlanor.sports.match.SportsHomeFragment;
import com.zenlanor.sports.match.WebPageFragment;
import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.util.UserSession;
import com.zenlanor.sports.common.UpdateChecker;

public class MainActivity extends FragmentActivity implements View.OnClickListener, MatchListFragment.OnFragmentInteractionListener, ItemListFragment.OnItemInteractionListener {
    /**
     * Cached tab fragments, each null until its tab is first clicked. A recreated activity starts
     * with all of them null, so the next click on a tab builds a new instance.
     */
    private MatchListFragment homeFragment = null;
    private DateMatchFragment dateFragment = null;
    private SportsHomeFragment leaguesFragment = null;
    private ItemListFragment itemListFragment = null;
    private MenuFragment menuFragment = null;
    private WebPageFragment commentsFragment = null;
    private MatchListFragment2 resultsFragment = null;

    /**
     * True for two seconds after a first back press; a second press in that window leaves the
     * screen.
     */
    private boolean backPressedOnce = false;

    /** The tab highlighted last, kept in the saved state. */
    private int selectedTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a8);

        // Shows the home tab's fragment at startup, matching the tab highlighted just below. A
        // recreated activity gets its shown fragment back from the fragment manager, and its tab
        // from the saved state.
        if (savedInstanceState == null) {
            homeFragment = MatchListFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.e2, homeFragment).commit();
        }

        highlightTab(savedInstanceState == null ? R.id.k0 : savedInstanceState.getInt("tab"));

        findViewById(R.id.k0).setOnClickListener(this);
        findViewById(R.id.k3).setOnClickListener(this);
        findViewById(R.id.kb).setOnClickListener(this);
        findViewById(R.id.k9).setOnClickListener(this);
        findViewById(R.id.ke).setOnClickListener(this);
        findViewById(R.id.k6).setOnClickListener(this);

        // Runs on every onCreate, including when the activity is recreated from saved state.
        UpdateChecker checker = new UpdateChecker(this, false);
        checker.start();
    }

    /**
     * Tab ids map to icon and label pairs: k0 to k1/k2, k3 to k4/k5, k6 to k7/k8, k9 to k_/ka, kb
     * to kc/kd and ke to kf/kg. An id that matches no case leaves all six unmarked.
     */
    private void highlightTab(int menuId) {
        // Stored first so onSaveInstanceState saves the latest tab.
        selectedTab = menuId;
        ((ImageView)findViewById(R.id.k1)).setImageResource(R.drawable.bb);
        ((ImageView)findViewById(R.id.k4)).setImageResource(R.drawable.bd);
        ((ImageView)findViewById(R.id.kc)).setImageResource(R.drawable.b8);
        ((ImageView)findViewById(R.id.k_)).setImageResource(R.drawable.b_);
        ((ImageView)findViewById(R.id.kf)).setImageResource(R.drawable.bf);
        ((ImageView)findViewById(R.id.k7)).setImageResource(R.drawable.b8);

        ((TextView)findViewById(R.id.k2)).setTextColor(getResources().getColor(R.color.a8));
        ((TextView)findViewById(R.id.k5)).setTextColor(getResources().getColor(R.color.a8));
        ((TextView)findViewById(R.id.kd)).setTextColor(getResources().getColor(R.color.a8));
        ((TextView)findViewById(R.id.ka)).setTextColor(getResources().getColor(R.color.a8));
        ((TextView)findViewById(R.id.kg)).setTextColor(getResources().getColor(R.color.a8));
        ((TextView)findViewById(R.id.k8)).setTextColor(getResources().getColor(R.color.a8));

        switch (menuId) {
            case R.id.k0:
                ((ImageView)findViewById(R.id.k1)).setImageResource(R.drawable.bc);
                ((TextView)findViewById(R.id.k2)).setTextColor(getResources().getColor(R.color.ab));
                break;

            case R.id.k3:
                ((ImageView)findViewById(R.id.k4)).setImageResource(R.drawable.be);
                ((TextView)findViewById(R.id.k5)).setTextColor(getResources().getColor(R.color.ab));
                break;

            case R.id.k6:
                ((ImageView)findViewById(R.id.k7)).setImageResource(R.drawable.b9);
                ((TextView)findViewById(R.id.k8)).setTextColor(getResources().getColor(R.color.ab));
                break;

            case R.id.k9:
                ((ImageView)findViewById(R.id.k_)).setImageResource(R.drawable.ba);
                ((TextView)findViewById(R.id.ka)).setTextColor(getResources().getColor(R.color.ab));
                break;

            case R.id.kb:
                ((ImageView)findViewById(R.id.kc)).setImageResource(R.drawable.b9);
                ((TextView)findViewById(R.id.kd)).setTextColor(getResources().getColor(R.color.ab));
                break;

            case R.id.ke:
                ((ImageView)findViewById(R.id.kf)).setImageResource(R.drawable.bg);
                ((TextView)findViewById(R.id.kg)).setTextColor(getResources().getColor(R.color.ab));
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.k0:
                highlightTab(view.getId());
                if (homeFragment == null)
                    homeFragment = MatchListFragment.newInstance();
                // replace removes whatever fragment is in R.id.e2 and adds this one; commit
                // schedules the change to run later on the main thread.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.e2, homeFragment)
                        .commit();
                break;

            case R.id.k3:
                highlightTab(view.getId());
                if (dateFragment == null)
                    dateFragment = DateMatchFragment.newInstance();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.e2, dateFragment)
                        .commit();
                break;

            case R.id.k6:
                highlightTab(view.getId());
                if (resultsFragment == null)
                    resultsFragment = MatchListFragment2.newInstance();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.e2, resultsFragment)
                        .commit();
                break;

            case R.id.k9:
                highlightTab(view.getId());
                if (leaguesFragment == null)
                    leaguesFragment = SportsHomeFragment.newInstance();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.e2, leaguesFragment)
                        .commit();
                break;

            case R.id.kb:
                highlightTab(view.getId());
                if (commentsFragment == null)
                    commentsFragment = WebPageFragment.newInstance();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.e2, commentsFragment)
                        .commit();
                break;

            case R.id.ke:
                highlightTab(view.getId());
                if (menuFragment == null)
                    menuFragment = MenuFragment.newInstance();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.e2, menuFragment)
                        .commit();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", selectedTab);
    }

    @Override
    public void onBackPressed() {
        // For example, a press at 0 s shows the toast and sets the flag, a press at 1.5 s exits,
        // and a press at 2.5 s would show the toast again.
        if (backPressedOnce) {
            super.onBackPressed();
        } else {
            backPressedOnce = true;

            Toast.makeText(this, R.string.bf, Toast.LENGTH_SHORT).show();

            // The Handler is built on the main thread, so the reset runs there 2000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Code 101 switches to the menu tab only when the result is OK and the session
            // reports a logged-in user.
            case 101:
                if (resultCode == RESULT_OK) {
                    if (UserSession.getInstance().isLoggedIn()) {
                        highlightTab(R.id.ke);
                        // Reuses the menu fragment cached by an earlier tab click, or creates it
                        // as the menu tab click does.
                        if (menuFragment == null)
                            menuFragment = MenuFragment.newInstance();
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.e2, menuFragment)
                                .commit();
                    }
                }
                break;
        }
    }
}
