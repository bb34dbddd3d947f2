/*
 * Registers a new account. Submit checks the username, email, password and confirmation, then
 * posts them as JSON, together with the session's language id and time zone, to a signed sign-up
 * URL via HttpTask. The language choice goes through LanguageActivity and is written straight to
 * UserSession; updateLanguageLabel displays it. onResult stores the returned profile and finishes
 * with RESULT_OK, or shows the server's error message.
 */
package com.zenlanor.sports.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

public class ProfileActivity extends BaseActivity implements View.OnClickListener, ResultListener {

    /**
     * Created on each valid submit and dismissed in onResult.
     */
    LoadingBuilder progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ah);
        // Shows the session's current language before the user picks one.
        updateLanguageLabel();
        findViewById(R.id.jh).setOnClickListener(this);
        findViewById(R.id.iy).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.jh:
                Intent intent = new Intent(this, LanguageActivity.class);
                // Opens the picker on the session's language; the answer returns under request
                // code 1.
                intent.putExtra("language_id", UserSession.getInstance().getLanguageId());
                startActivityForResult(intent, 1);
                break;

            case R.id.iy:
                String username = ((EditText) findViewById(R.id.jd)).getText().toString().trim();
                // The language is taken from the session rather than a field, because
                // onActivityResult writes each choice there.
                String languageId = UserSession.getInstance().getLanguageId();
                String email = ((EditText) findViewById(R.id.jg)).getText().toString().trim();
                String password = ((EditText) findViewById(R.id.jl)).getText().toString().trim();
                String password2 = ((EditText) findViewById(R.id.jn)).getText().toString().trim();
                String warning = null;
                // The checks run in order and only the first failure is shown. For example, an
                // empty email together with mismatched passwords shows only the R.string.fn
                // warning. Passwords are compared after trimming.
                if (username.isEmpty()) {
                    warning = getString(R.string.fp);
                } else if (email.isEmpty()) {
                    warning = getString(R.string.fn);
                } else if (password.isEmpty()) {
                    warning = getString(R.string.br);
                } else if (!password.equals(password2)) {
                    warning = getString(R.string.bq);
                }
                if (warning != null) {
                    Toast.makeText(this, warning, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent2 = new Intent(this, HttpTask.class);
                    Uri.Builder uriBuilder = new Uri.Builder();
                    uriBuilder.scheme("https")
                            .authority(AppSettings.getProperties().getProperty("api_url"))
                            .appendPath("m1")
                            .appendPath("user")
                            .appendPath("signup");
                    intent2.putExtra("url", UrlBuilder.signUrl(uriBuilder));
                    intent2.putExtra("method", "POST");
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("username", username);
                        jsonObject.put("password", password);
                        jsonObject.put("email", email);
                        jsonObject.put("language_id", languageId);
                        // The time zone comes from the static UserSession.getTimeZoneId.
                        jsonObject.put("timezone", UserSession.getTimeZoneId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    intent2.putExtra("data", jsonObject.toString());

                    progressDialog = new LoadingBuilder(this);
                    progressDialog.create().show();
                    new HttpTask(this).execute(intent2);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {    // select language
            if (resultCode == RESULT_OK) {
                String languageId = data.getStringExtra("language_id");
                // The choice goes into the session at once, before and regardless of sign-up, so
                // it remains even if the user never submits.
                UserSession.getInstance().setLanguageId(languageId);
                String language = LanguageUtil.languageName(languageId);
                ((TextView) findViewById(R.id.ji)).setText(language);
            }
            // Runs for any result code and re-reads the session, so the label matches it after a
            // cancel too.
            updateLanguageLabel();
        }
    }

    private void updateLanguageLabel() {
        String language = LanguageUtil.languageName(UserSession.getInstance().getLanguageId());
        ((TextView) findViewById(R.id.ji)).setText(language);
    }

    @Override
    public final void onResult(Bundle bundle) {
        boolean success = bundle.getBoolean("success", false);
        String defaultMessage = "Failed";
        String message = defaultMessage;

        String result = bundle.getString("result", null);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (!success)
            message = "Network Error";
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("success").equals("1")) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    // This reply carries the token under "m_token". All reads come before the
                    // setters, so a missing key stores nothing.
                    String token = data.getString("m_token");
                    String username = data.getString("username");
                    String expire_time = data.getString("expire_time");
                    String user_type = data.getString("user_type");
                    String language_id = data.getString("language_id");
                    String email_address = data.getString("email");
                    UserSession.getInstance().setToken(token);
                    UserSession.getInstance().setUsername(username);
                    UserSession.getInstance().setExpireTime(expire_time);
                    UserSession.getInstance().setUserType(user_type);
                    UserSession.getInstance().setLanguageId(language_id);
                    UserSession.getInstance().setEmail(email_address);
                    success = true;
                } else {
                    success = false;
                    // The server's text is nested under error.message. A missing "error" or
                    // "message" throws, and the catch keeps "Failed" or "Network Error". An empty
                    // text becomes R.string.fo.
                    message = jsonObject.getJSONObject("error").getString("message");
                    if (message == null || message.isEmpty()) {
                        message = getString(R.string.fo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                success = false;
            }
        } else {
            success = false;
        }

        // On success the caller receives RESULT_OK. On failure the screen stays open for
        // correction.
        if (success) {
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
