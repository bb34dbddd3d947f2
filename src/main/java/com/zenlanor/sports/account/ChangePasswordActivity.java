/*
 * Collects the old and new passwords, checks them locally and posts them as JSON to the
 * m1/user/chgpwd path through an HttpTask, with this activity as its ResultListener. onClick
 * builds the signed URL and body, shows a loading dialog and starts the task. onResult closes that
 * dialog and reads the reply's "success" field. It then either closes the screen with a success
 * toast or stays open and shows an error message. The progressDialog field is the state shared
 * between the two calls.
 */
package com.zenlanor.sports.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenlanor.sports.common.LoadingDialog;
import com.zenlanor.sports.network.HttpTask;
import com.zenlanor.sports.network.ResultListener;
import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.util.AppSettings;
import com.zenlanor.sports.util.UrlBuilder;
import com.zenlanor.sports.util.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, ResultListener {
    /**
     * Created just before a request starts and dismissed in onResult; stays null when no request
     * has been sent.
     */
    LoadingDialog.LoadingBuilder progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac);

        findViewById(R.id.ik).setOnClickListener(this);
        findViewById(R.id.d5).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ik:
                finish();
                break;

            case R.id.d5:
                // All three inputs are trimmed, so leading and trailing spaces are dropped from
                // the passwords that are compared and sent.
                String oldPwd = ((EditText)findViewById(R.id.im)).getText().toString().trim();
                String newPwd = ((EditText)findViewById(R.id.io)).getText().toString().trim();
                String newPwdConfirm = ((EditText)findViewById(R.id.iq)).getText().toString().trim();

                String message = null;
                // The empty check runs first, so a blank field reports R.string.br even when the
                // two new entries also differ.
                if (oldPwd.isEmpty() || newPwd.isEmpty() || newPwdConfirm.isEmpty())
                    message = getString(R.string.br);
                else if (!newPwd.equals(newPwdConfirm))
                    message = getString(R.string.bq);

                if (message != null)
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                else {
                    Intent intent = new Intent(this, HttpTask.class);

                    Uri.Builder uriBuilder = new Uri.Builder();
                    uriBuilder.scheme("https")
                              .authority(AppSettings.getProperties().getProperty("api_url"))
                              .appendPath("m1")
                              .appendPath("user")
                              .appendPath("chgpwd")
                              .appendQueryParameter("u", UserSession.getInstance().getToken());

                    // The host comes from the "api_url" property and the session token travels as
                    // query parameter "u"; signUrl turns the builder into the final URL string.
                    intent.putExtra("url", UrlBuilder.signUrl(uriBuilder));
                    intent.putExtra("method", "POST");
                    JSONObject postData = new JSONObject();
                    try {
                        postData.put("old_pwd", oldPwd);
                        postData.put("new_pwd", newPwd);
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
        // The bundle's "success" reports whether the transport worked; "result" carries the raw
        // reply text and may be absent.
        boolean result = data.getBoolean("success", false);
        String message = "Failed";
        String response = data.getString("result", null);

        if (progressDialog != null)
            progressDialog.dismiss();

        // A transport failure sets the fallback to "Network Error", but a non-null reply is still
        // parsed and can replace it.
        if (!result) {
            message = "Network Error";
        }

        boolean changed = false;
        if (response != null) {
            try {
                JSONObject responseJson = new JSONObject(response);
                // The reply's "success" is compared as the string "1"; any other value reads the
                // server's "message". A missing key makes getString throw, which is caught and
                // keeps the current fallback message.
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

        // Only a confirmed change closes the screen; every other path stays here with a short
        // toast.
        if (changed) {
            Toast.makeText(this, R.string.bt, Toast.LENGTH_LONG).show();
            finish();
        }
        else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
