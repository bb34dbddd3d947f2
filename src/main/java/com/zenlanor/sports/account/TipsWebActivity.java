/*
 * Shows a tips page in a WebView with JavaScript enabled. The address is the "url" property host
 * plus page/tips_performance_m, with the user token as the u parameter. The view ii is shown while
 * loading and hidden in onPageFinished. The cw view closes the activity.
 */
package com.zenlanor.sports.account;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.util.AppSettings;
import com.zenlanor.sports.util.UserSession;

public class TipsWebActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ab);
        webView = (WebView) findViewById(R.id.ij);
        // Replacing the default client keeps navigation inside the WebView and lets the loading
        // view be hidden when a page finishes.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                findViewById(R.id.ii).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.ii).setVisibility(View.VISIBLE);

        webView.getSettings().setJavaScriptEnabled(true);
        Uri.Builder urlBuilder = new Uri.Builder();
        urlBuilder.scheme("https").authority(AppSettings.getProperties().getProperty("url"));
        urlBuilder.appendPath("page").appendPath("tips_performance_m");
        urlBuilder.appendQueryParameter("u", UserSession.getInstance().getToken());
        // Built with toString, without signUrl, so the URL is not signed.
        String url = urlBuilder.toString();
        webView.loadUrl(url);
        findViewById(R.id.cw).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cw:
                finish();
                break;
            default:
                break;
        }
    }

}
