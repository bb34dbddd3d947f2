/*
 * Sends a password-reset request for the typed email as JSON to the api/user_forgetpwd path, on
 * the host from the "url" property, with the session token as query parameter "token". onClick
 * checks the input, shows a loading dialog and starts an HttpTask with this activity as listener.
 * onResult dismisses the dialog and reads the reply. On success it opens a confirm dialog and the
 * screen stays open. Unlike the sibling screens, it extends AppCompatActivity directly rather than
 * BaseActivity.
 */
package com.zenlanor.sports.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenlanor.sports.common.ConfirmDialog;
import com.zenlanor.sports.common.LoadingDialog;
import com.zenlanor.sports.network.HttpTask;
import com.zenlanor.sports.network.ResultListener;
import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.util.AppSettings;
import com.zenlanor.sports.util.UrlBuilder;
import com.zenlanor.sports.util.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener, ResultListener {
    /**
     * Holds the loading dialog from request start until onResult; null until the first request is
     * sent.
     */
    private LoadingDialog.LoadingBuilder progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad);

        findViewById(R.id.it).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.it:
                String email = ((EditText)findViewById(R.id.is)).getText().toString().trim();

                // Only an empty address is rejected, with R.string.bz; any other trimmed text is
                // sent as typed.
                if (email.isEmpty()) {
                    Toast.makeText(this, R.string.bz, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, HttpTask.class);

                    Uri.Builder uriBuilder = new Uri.Builder();
                    uriBuilder.scheme("https")
                            .authority(AppSettings.getProperties().getProperty("url"))
                            .appendPath("api")
                            .appendPath("user_forgetpwd")
                            .appendQueryParameter("token", UserSession.getInstance().getToken());

                    // signUrl turns the builder into the final URL string placed in the intent.
                    intent.putExtra("url", UrlBuilder.signUrl(uriBuilder));
                    intent.putExtra("method", "POST");
                    JSONObject postData = new JSONObject();
                    try {
                        postData.put("email", email);
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }

                    intent.putExtra("data", postData.toString());

                    progressDialog = new LoadingDialog.LoadingBuilder(this);
                    progressDialog.create().show();

                    HttpTask httpTask = new HttpTask(this);
                    httpTask.execute(intent);
                }
                break;
        }
    }

    @Override
    public final void onResult(Bundle data) {
        boolean result = data.getBoolean("success", false);
        String message = "Failed";
        String response = data.getString("result", null);

        if (progressDialog != null)
            progressDialog.dismiss();

        // A transport failure sets the fallback to "Network Error", though a non-null reply can
        // still replace it below.
        if (!result) {
            message = "Network Error";
        }

        boolean changed = false;
        if (response != null) {
            try {
                JSONObject responseJson = new JSONObject(response);
                // The reply's "success" must be the string "1". Otherwise the server's "message"
                // is shown, or "Update Failed" when it is empty. A missing key throws
                // JSONException, which is caught and keeps the fallback.
                if (responseJson.getString("success").equals("1")) {
                    changed = true;
                }
                else {
                    message = responseJson.getString("message");
                    if (message == null || message.isEmpty())
                        message = "Update Failed";
                }
            } catch (JSONException jex) {
                jex.printStackTrace();
            }
        }

        if (changed) {
            // The dialog hides its cancel button and shows R.string.c0 with R.string.bn as the
            // confirm label; the activity itself is not finished here.
            ConfirmDialog.ConfirmBuilder builder = new ConfirmDialog.ConfirmBuilder(this);
            builder.hideCancel = true;
            builder.confirmText = getString(R.string.bn);
            builder.message = getString(R.string.c0);
            builder.create().show();
        }
        else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
