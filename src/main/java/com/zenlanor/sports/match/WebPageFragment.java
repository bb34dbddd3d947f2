package com.zenlanor.sports.match;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenlanor.sports.totalscore.R;
import com.zenlanor.sports.util.UrlBuilder;

public final class WebPageFragment extends Fragment {

    private View rootView;
    private WebView webView;

    public static WebPageFragment newInstance() {

        return new WebPageFragment();
    }

    public WebPageFragment() {
    }

    @Override
    public final void b(final Bundle savedInstanceState) {
        super.b(savedInstanceState);
    }

    @Override
    public final void m() {
        // Relies on a(...) having already set webView; if this ran before the view was inflated,
        // the call would throw a NullPointerException.
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The page is reloaded from scratch every time m() runs, not only on the first run.
        webView.loadUrl(UrlBuilder.buildCommentsUrl());
        super.m();
    }

    @Override
    public final View a(final LayoutInflater inflater, final ViewGroup container) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.b6, container, false);
        webView = (WebView) rootView.findViewById(R.id.d3);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());

        return rootView;
    }

    @Override
    public final void o() {
        super.o();
    }

    @Override
    public final void n() {
        super.n();
    }

    @Override
    public final void a(final Context context) {
        super.a(context);
    }

    @Override
    public final void q() {
        super.q();
    }
}
