/*
 * Shows the page from UrlBuilder.buildCommentsUrl in a WebView with JavaScript enabled. A click on
 * cw closes the activity.
 */
package com.zenlanor.sports.account;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.util.UrlBuilder;

public class WebActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a3);
        webView = (WebView) findViewById(R.id.d3);
        // Setting a plain WebViewClient keeps followed links inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(UrlBuilder.buildCommentsUrl());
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
