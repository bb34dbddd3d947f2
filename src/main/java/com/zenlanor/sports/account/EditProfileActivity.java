/*
 * Lets a logged-in user change their email and display language. The fields languageId and email
 * start from UserSession in onCreate and are shown by onResume. They change when the user types
 * (through the TextWatcher) or picks a language (through onActivityResult). Submit posts only the
 * values that differ from the session to a token-carrying profile-edit URL via HttpTask, and
 * simply closes the screen when nothing differs. onResult copies the returned profile into
 * UserSession and finishes, or shows the server's message.
 */
package com.zenlanor.sports.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.sports.common.LoadingDialog.LoadingBuilder;
import com.zenlanor.sports.network.HttpTask;
import com.zenlanor.sports.network.ResultListener;
import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.util.AppSettings;
import com.zenlanor.sports.util.LanguageUtil;
import com.zenlanor.sports.util.UrlBuilder;
import com.zenlanor.sports.util.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends BaseActivity implements View.OnClickListener, ResultListener {

    /**
     * Holds the pending choice, which is not saved until submit compares it with the session
     * value.
     */
    private String languageId = null;
    /**
     * Kept equal to the email field's text by the watcher below.
     */
    private String email = null;
    LoadingBuilder progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ag);
        findViewById(R.id.j_).setOnClickListener(this);
        findViewById(R.id.d5).setOnClickListener(this);
        findViewById(R.id.ik).setOnClickListener(this);
        ((EditText) findViewById(R.id.j9)).addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public final void afterTextChanged(Editable s) {
                // This also fires when onResume calls setText, so the field stays equal to what is
                // on screen.
                email = s.toString();
            }
        });
        // No setText happens here, so the first display of these values comes from onResume.
        languageId = UserSession.getInstance().getLanguageId();
        email = UserSession.getInstance().getEmail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume on return from the language picker, so the new
        // language shows right away. Rewriting the email field from the field keeps any typed
        // text.
        String language = LanguageUtil.languageName(languageId);
        ((TextView) findViewById(R.id.jb)).setText(language);
        ((EditText) findViewById(R.id.j9)).setText(email);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ik:
                finish();
                break;

            case R.id.j_:
                Intent intent = new Intent(this, LanguageActivity.class);
                // Passes the pending choice to the picker; the answer comes back under request
                // code 1.
                intent.putExtra("language_id", languageId);
                startActivityForResult(intent, 1);
                break;

            case R.id.d5:
                Intent submitIntent = new Intent(this, HttpTask.class);
                Uri.Builder uriBuilder = new Uri.Builder();
                uriBuilder.scheme("https")
                        .authority(AppSettings.getProperties().getProperty("api_url"))
                        .appendPath("m1")
                        .appendPath("user")
                        .appendPath("profile")
                        .appendPath("edit");
                // The session token goes into query parameter "u" before signUrl is called.
                uriBuilder.appendQueryParameter("u", UserSession.getInstance().getToken());
                submitIntent.putExtra("url", UrlBuilder.signUrl(uriBuilder));
                submitIntent.putExtra("method", "POST");
                JSONObject jsonObject = new JSONObject();
                try {
                    // Only changed values are sent. For example, a new email with the same
                    // language produces {"email": ...} alone.
                    if (!email.equals(UserSession.getInstance().getEmail())) {
                        jsonObject.put("email", email);
                    }
                    if (!languageId.equals(UserSession.getInstance().getLanguageId())) {
                        jsonObject.put("language_id", languageId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty object means nothing changed, so no request is made and the screen just
                // closes.
                if (jsonObject.length() != 0) {
                    submitIntent.putExtra("data", jsonObject.toString());
                    progressDialog = new LoadingBuilder(this);
                    progressDialog.create().show();
                    new HttpTask(this).execute(submitIntent);
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or any other request code leaves languageId as it was. The chosen value
        // is only saved once submit succeeds.
        if (requestCode == 1 && resultCode == RESULT_OK) {    // select language
            languageId = data.getStringExtra("language_id");
        }
    }

    @Override
    public final void onResult(Bundle bundle) {
        // The message starts as "Failed", becomes "Network Error" when the transport failed, and
        // is replaced by the server's message when a parsed reply reports failure.
        boolean success = bundle.getBoolean("success", false);
        String defaultMessage = "Failed";
        String message = defaultMessage;
        String result = bundle.getString("result", null);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (!success) {
            message = "Network Error";
        }
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("success").equals("1")) {
                    JSONObject datajson = jsonObject.getJSONObject("data");
                    // This reply carries the token under "token". All reads come before the
                    // setters, so a missing key leaves the session unchanged.
                    String token = datajson.getString("token");
                    String username = datajson.getString("username");
                    String expireTime = datajson.getString("expire_time");
                    String userType = datajson.getString("user_type");
                    String language_id = datajson.getString("language_id");
                    String email = datajson.getString("email");
                    UserSession.getInstance().setToken(token);
                    UserSession.getInstance().setUsername(username);
                    UserSession.getInstance().setExpireTime(expireTime);
                    UserSession.getInstance().setUserType(userType);
                    UserSession.getInstance().setLanguageId(language_id);
                    UserSession.getInstance().setEmail(email);
                    success = true;
                } else {
                    success = false;
                    // If the key "message" is missing, getString throws and the catch keeps the
                    // earlier message. An empty message becomes "Update Failed".
                    message = jsonObject.getString("message");
                    if (message == null || message.isEmpty()) {
                        message = "Update Failed";
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                success = false;
            }
        } else {
            success = false;
        }
        // Success only closes the screen; no result code is set for the caller.
        if (success) {
            finish();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
