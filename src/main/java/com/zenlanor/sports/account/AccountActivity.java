/*
 * Logs a user in. The login button reads the username and password fields, posts them as JSON to a
 * signed login URL through HttpTask while a loading dialog shows, and onResult parses the reply
 * into the UserSession singleton before finishing with RESULT_OK. Two other buttons open the
 * forgot-password or profile screen and close this one. onResume also finishes with RESULT_OK
 * whenever the session reports a login, so a login made elsewhere closes this screen too.
 */
package com.zenlanor.sports.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.sports.common.LoadingDialog.LoadingBuilder;
import com.zenlanor.sports.network.HttpTask;
import com.zenlanor.sports.network.ResultListener;
import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.util.AppSettings;
import com.zenlanor.sports.util.UrlBuilder;
import com.zenlanor.sports.util.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends BaseActivity implements View.OnClickListener, ResultListener {

    /**
     * Created on each login press and dismissed in onResult; it stays null until the first submit,
     * which is why onResult checks it.
     */
    private LoadingBuilder progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ae);
        Button loginButton = (Button) findViewById(R.id.ix);
        loginButton.setOnClickListener(this);
        findViewById(R.id.iy).setOnClickListener(this);
        findViewById(R.id.iz).setOnClickListener(this);
        // Prefills the username field from the stored session, so a returning user only has to
        // type the password.
        String username = UserSession.getInstance().getUsername();
        if (username != null) {
            EditText usernameEdit = (EditText) findViewById(R.id.iv);
            usernameEdit.setText(username);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ix: {
                // Both values are trimmed, so leading or trailing spaces in a password are dropped
                // before sending.
                String username = ((TextView) findViewById(R.id.iv)).getText().toString().trim();
                String password = ((TextView) findViewById(R.id.iw)).getText().toString().trim();
                Intent intent = new Intent(this, HttpTask.class);
                Uri.Builder uriBuilder = new Uri.Builder();
                // The host comes from the api_url property and the path is m1/user/login; signUrl
                // turns the builder into the string that HttpTask reads from the "url" extra.
                uriBuilder.scheme("https")
                        .authority(AppSettings.getProperties().getProperty("api_url"))
                        .appendPath("m1")
                        .appendPath("user")
                        .appendPath("login");
                intent.putExtra("url", UrlBuilder.signUrl(uriBuilder));
                intent.putExtra("method", "POST");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("username", username);
                    jsonObject.put("password", password);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra("data", jsonObject.toString());

                progressDialog = new LoadingBuilder(this);
                progressDialog.create().show();
                // HttpTask gets this activity as its ResultListener, so its answer arrives in
                // onResult with "success" and "result" entries.
                new HttpTask(this).execute(intent);
                break;
            }

            case R.id.iz:
                Intent intent2 = new Intent(this, ForgotPasswordActivity.class);
                // NEW_TASK plus CLEAR_TOP, followed by finish(), makes the forgot-password screen
                // replace this one instead of stacking above it.
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);
                finish();
                break;

            case R.id.iy:
                Intent intent = new Intent(this, ProfileActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Whenever isLoggedIn is true on resume, the caller gets RESULT_OK and this screen closes
        // without asking for credentials again.
        if (UserSession.getInstance().isLoggedIn()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public final void onResult(Bundle bundle) {
        // The transport flag only picks the message. No result at all gives "Network Error" or
        // "Login Failed". A parsed reply whose success is not "1" resets the message to "Login
        // Failed". Malformed JSON keeps whichever message was already chosen.
        boolean success = bundle.getBoolean("success", false);
        String defaultMessage = "Login Failed";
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
                // Only the string "1" counts as success. All six data fields are read with
                // getString before any setter runs, so a missing key throws and leaves the session
                // untouched.
                if (jsonObject.getString("success").equals("1")) {
                    JSONObject datajson = jsonObject.getJSONObject("data");
                    String token = datajson.getString("m_token");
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
                    success = true;
                } else {
                    message = defaultMessage;
                    success = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                success = false;
            }
        } else {
            success = false;
        }
        // On success the caller receives RESULT_OK. On failure the screen stays open and shows a
        // short toast.
        if (success) {
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
