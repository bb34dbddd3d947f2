/*
 * Shows the account profile (username, email, language and premium expiry) and links to the
 * profile-edit and password-change screens. refreshUserInfo fills the text views from UserSession
 * on each resume and after every server reply. Pull-to-refresh, or the refresh button that starts
 * it, sends a GET for the profile through HttpTask. onResult stops the refresh animation, then
 * either stores the returned profile or clears the session when the server reports failure, and
 * redraws the screen.
 */
package com.zenlanor.sports.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.sports.network.HttpTask;
import com.zenlanor.sports.network.ResultListener;
import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.util.UrlBuilder;
import com.zenlanor.sports.util.LanguageUtil;
import com.zenlanor.sports.util.UserSession;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends BaseActivity implements View.OnClickListener, ResultListener, PtrHandler {

    /**
     * Assigned in onCreate; onResult still null-checks it before stopping the animation.
     */
    private PtrClassicFrameLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.af);
        findViewById(R.id.cw).setOnClickListener(this);
        findViewById(R.id.j6).setOnClickListener(this);
        findViewById(R.id.j7).setOnClickListener(this);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.j1);
        refreshLayout.setPtrHandler(this);
        findViewById(R.id.j0).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.cw:
                finish();
                break;

            case R.id.j0:
                // autoRefresh takes the same path as a manual pull and ends in onRefreshBegin.
                refreshLayout.autoRefresh();
                break;

            case R.id.j6:
                // Both edit screens need a login; without one the user only sees the R.string.dl
                // toast.
                if (UserSession.getInstance().isLoggedIn()) {
                    startActivity(new Intent(this, EditProfileActivity.class));
                } else {
                    Toast.makeText(this, R.string.dl, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.j7:
                if (UserSession.getInstance().isLoggedIn()) {
                    startActivity(new Intent(this, ChangePasswordActivity.class));
                } else {
                    Toast.makeText(this, R.string.dl, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * When logged in, the views show session values. Otherwise they show "N/A" placeholders,
     * except the language label, which comes from the session in both branches.
     */
    private void refreshUserInfo() {
        if (UserSession.getInstance().isLoggedIn()) {
            UserSession userSession = UserSession.getInstance();
            TextView usernameText = (TextView) findViewById(R.id.j2);
            usernameText.setText(userSession.getUsername());
            TextView emailText = (TextView) findViewById(R.id.j3);
            emailText.setText(userSession.getEmail());
            TextView languageText = (TextView) findViewById(R.id.j4);
            languageText.setText(LanguageUtil.languageName(userSession.getLanguageId()));
            // An expiry date is shown only for premium users, formatted with %s from
            // getLocalExpireTime; other users see "N/A".
            if (userSession.isPremium()) {
                String expireTime = String.format("%s", userSession.getLocalExpireTime());
                TextView expireText = (TextView) findViewById(R.id.j5);
                expireText.setText(expireTime);
            } else {
                TextView expireText = (TextView) findViewById(R.id.j5);
                expireText.setText("N/A");
            }
        } else {
            UserSession userSession = UserSession.getInstance();
            TextView usernameText = (TextView) findViewById(R.id.j2);
            usernameText.setText("N/A");
            TextView emailText = (TextView) findViewById(R.id.j3);
            emailText.setText("N/A");
            TextView languageText = (TextView) findViewById(R.id.j4);
            languageText.setText(LanguageUtil.languageName(userSession.getLanguageId()));
            TextView expireText = (TextView) findViewById(R.id.j5);
            expireText.setText("N/A");
        }
    }


    // whether the pull-to-refresh gesture may start for this content view
    @Override
    public final boolean checkCanDoRefresh(PtrFrameLayout frame, View view, View header) {
        // Leaves it to the library's default rule to decide whether the content can be pulled
        // down.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, view, header);
    }

    // pull-to-refresh started: reload the profile
    @Override
    public final void onRefreshBegin(PtrFrameLayout frame) {
        Intent intent = new Intent(this, HttpTask.class);
        // No loading dialog is shown here, because the pull-to-refresh header already signals
        // progress.
        intent.putExtra("url", UrlBuilder.buildProfileUrl());
        intent.putExtra("method", "GET");
        new HttpTask(this).execute(intent);
    }

    @Override
    public final void onResult(Bundle bundle) {
        if (refreshLayout != null) {
            // Stops the refresh animation first, whatever the reply turns out to be.
            refreshLayout.refreshComplete();
        }
        boolean success = bundle.getBoolean("success", false);
        String defaultMessage = "Failed";
        String message = defaultMessage;
        String result = bundle.getString("result", null);
        if (!success) {
            message = "Network Error";
        }
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("success").equals("1")) {
                    JSONObject datajson = jsonObject.getJSONObject("data");
                    String token = datajson.getString("token");
                    String username = datajson.getString("username");
                    String expireTime = datajson.getString("expire_time");
                    String userType = datajson.getString("user_type");
                    String languageId = datajson.getString("language_id");
                    String email = datajson.getString("email");
                    UserSession.getInstance().setToken(token);
                    UserSession.getInstance().setUsername(username);
                    UserSession.getInstance().setExpireTime(expireTime);
                    UserSession.getInstance().setUserType(userType);
                    UserSession.getInstance().setLanguageId(languageId);
                    UserSession.getInstance().setEmail(email);
                } else {
                    // A reply whose success is not "1" clears the stored session, so the redraw
                    // below shows the placeholders. optString falls back to "failed", and an empty
                    // message becomes "Update Failed".
                    UserSession.getInstance().clearSession();
                    success = false;
                    message = jsonObject.optString("message", "failed");
                    if (message == null || message.isEmpty()) {
                        message = "Update Failed";
                    }
                }
            } catch (JSONException e) {
                // On a parse error nothing is stored and success keeps the transport flag, so a
                // reply that arrived but could not be parsed shows no toast.
                e.printStackTrace();
            }
        }
        if (!success) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
        // Redraws after every reply, so the views always reflect the session as it now stands.
        refreshUserInfo();
    }
}
