/*
 * Inflates the menu layout, sends clicks on its five entries to other screens, and on each resume
 * refreshes the user line and the account label from the UserSession singleton. rootView is set in
 * onCreateView and read in onResume, which runs after the view exists. The item list entry swaps
 * ItemListFragment into the container R.id.e2 on the back stack, so Back brings this menu back.
 */
package com.zenlanor.sports.match;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlanor.sports.account.AboutActivity;
import com.zenlanor.sports.account.AccountActivity;
import com.zenlanor.sports.account.HelpActivity;
import com.zenlanor.sports.account.LoginActivity;
import com.zenlanor.sports.account.WebActivity;
import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.util.UserSession;

/**
 * The sixth tab: log in (or the account overview once logged in), About, and the screens that
 * no other tab opens.
 */
public final class MenuFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView; onResume looks up both labels through it.
     */
    private View rootView;

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bc, container, false);
        rootView.findViewById(R.id.menu_account).setOnClickListener(this);
        rootView.findViewById(R.id.menu_about).setOnClickListener(this);
        rootView.findViewById(R.id.menu_login_demo).setOnClickListener(this);
        rootView.findViewById(R.id.menu_comments).setOnClickListener(this);
        rootView.findViewById(R.id.menu_items).setOnClickListener(this);
        return rootView;
    }

    /**
     * Redrawn on every return, so a login or an expired session shows at once.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Both labels depend on isLoggedIn(): when logged out, the user line shows
        // menu_not_logged_in and the account entry reads menu_login.
        UserSession session = UserSession.getInstance();
        ((TextView) rootView.findViewById(R.id.menu_user)).setText(session.isLoggedIn() ? session.getUsername() : getString(R.string.menu_not_logged_in));
        ((TextView) rootView.findViewById(R.id.menu_account)).setText(session.isLoggedIn() ? R.string.menu_my_account : R.string.menu_login);
    }

    @Override
    public void onClick(View v) {
        // Only the five ids registered in onCreateView reach here; any other id matches no case
        // and does nothing.
        switch (v.getId()) {
            case R.id.menu_account:
                if (UserSession.getInstance().isLoggedIn()) {
                    startActivity(new Intent(getActivity(), HelpActivity.class));
                } else {
                    // Started from the activity, so MainActivity gets request 101 and returns to this tab.
                    getActivity().startActivityForResult(new Intent(getActivity(), AccountActivity.class), 101);
                }
                break;
            case R.id.menu_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.menu_login_demo:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.menu_comments:
                startActivity(new Intent(getActivity(), WebActivity.class));
                break;
            case R.id.menu_items:
                // replace takes the menu out of R.id.e2 and addToBackStack(null) lets Back undo
                // that, which rebuilds the menu's view and runs onResume again.
                getFragmentManager().beginTransaction().replace(R.id.e2, new ItemListFragment()).addToBackStack(null).commit();
                break;
        }
    }
}
