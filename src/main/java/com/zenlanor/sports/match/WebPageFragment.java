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
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onResume() {
        // Relies on onCreateView having already set webView; if this ran before the view was inflated,
        // the call would throw a NullPointerException.
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The page is reloaded from scratch every time onResume() runs, not only on the first run.
        webView.loadUrl(UrlBuilder.buildCommentsUrl());
        super.onResume();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.b6, container, false);
        webView = (WebView) rootView.findViewById(R.id.d3);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());

        return rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }
}
