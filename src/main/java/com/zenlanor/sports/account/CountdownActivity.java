/*
 * Shows a splash countdown before opening MainActivity. onCreate loads the app settings, restores
 * the user session and sends a signed GET to the m1/warm endpoint through HttpTask. onResult reads
 * the seconds and flags from the JSON data, clears the session when the server reports no user,
 * sets startTime and posts tick. tick then redraws the seconds left every 200 ms until they run
 * out. The fields seconds and startTime are written by onResult and read by tick, which is only
 * posted after startTime is set.
 */
package com.zenlanor.sports.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlanor.sports.MyApplication;
import com.zenlanor.sports.network.HttpTask;
import com.zenlanor.sports.network.ResultListener;
import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.util.AppSettings;
import com.zenlanor.sports.util.UrlBuilder;
import com.zenlanor.sports.util.UserSession;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.json.JSONObject;

public class CountdownActivity extends BaseActivity implements ResultListener {

    private TextView countdownView;
    /**
     * Countdown length in seconds taken from the response; 0 means none was given, and onResult
     * may replace it with 5 or 3.
     */
    private int seconds = 0;
    private DateTime startTime;
    private Handler handler = new Handler();

    /**
     * Counts whole seconds since startTime; the absolute value keeps the count growing even if the
     * clock moves backwards. Example: seconds 5 with 2 s elapsed shows 3.
     */
    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            DateTime now = DateTime.now();
            Seconds sec = Seconds.secondsBetween(startTime, now);
            final int diff = Math.abs(sec.getSeconds());
            final int countdown = seconds - diff;
            // With seconds 0 the first run lands here at once, so the screen closes as soon as
            // tick first runs.
            if (countdown <=0) {
                handler.removeCallbacks(tick);
                Intent intent = new Intent(CountdownActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            } else {
                countdownView.setText(getString(R.string.fq, countdown));
                countdownView.setVisibility(View.VISIBLE);
                // Polling every 200 ms updates the text within a fifth of a second of each
                // whole-second change.
                handler.postDelayed(tick, 200);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.aa);
        // Settings must be loaded before api_url is read, and the session created before getToken
        // is called below.
        AppSettings.loadProperties(getAssets());

        UserSession.create(getSharedPreferences("userprofile", MODE_PRIVATE));
        countdownView = (TextView) findViewById(R.id.ih);
        Intent intent = new Intent(this, HttpTask.class);
        Uri.Builder urlBuilder = new Uri.Builder();
        urlBuilder.scheme("https").authority(AppSettings.getProperties().getProperty("api_url"));
        urlBuilder.appendPath("m1").appendPath("warm");
        urlBuilder.appendQueryParameter("u", UserSession.getInstance().getToken());
        urlBuilder.appendQueryParameter("type", "and");
        String url = UrlBuilder.signUrl(urlBuilder);
        intent.putExtra("url", url);
        intent.putExtra("method", "GET");
        // HttpTask sends the request off the main thread and calls onResult on the main thread
        // with a Bundle.
        new HttpTask(this).execute(new Intent[]{intent});
    }


    @Override
    public void onResult(Bundle data) {
        try {
            // HttpTask puts a null result on failure, so parsing fails and the catch branch starts
            // the fallback countdown.
            String result = data.getString("result", null);
            JSONObject json = new JSONObject(result);
            JSONObject info = json.getJSONObject("data");
            seconds = info.optInt("sec", 0);
            int user = info.optInt("user", 0);
            int isText = info.optInt("is_text", 0);
            int isImage = info.optInt("is_image", 0);
            info.optJSONObject("version");
            // The toast shows only if a token was actually held; the session is cleared either
            // way.
            if (user == 0) {// server reports no valid user, logout
                if (UserSession.getInstance().getToken() != null && !UserSession.getInstance().getToken().isEmpty()) {
                    Toast.makeText(MyApplication.getContext(), "User session expired, logged out", Toast.LENGTH_LONG).show();
                }
                UserSession.getInstance().clearSession();
            }
            // With neither flag set and sec 0, tick is first run after 1 s and closes the screen
            // right away, giving a one-second splash.
            if (isText == 0 && isImage == 0) {
                startTime = DateTime.now();
                if (seconds == 0) {
                    handler.postDelayed(tick, 1000);
                } else {
                    handler.post(tick);
                }
            } else {
                // When text or image is flagged, a zero sec becomes 5 seconds.
                if (seconds == 0) {
                    seconds = 5;
                }
                startTime = DateTime.now();
                handler.post(tick);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Network Error", Toast.LENGTH_SHORT).show();
            // A value already read from the response is kept; otherwise 3 seconds are used.
            if (seconds == 0) {
                seconds = 3;
            }
            startTime = DateTime.now();
            handler.post(tick);
        }
    }

}
