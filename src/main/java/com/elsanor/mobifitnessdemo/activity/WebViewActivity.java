/*
 * Loads the URL passed by createIntent into the injected WebView, using the shared web view layout
 * with no drawer item.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;

/**
 * Shows one web page (e.g. the loyalty rules) inside the app; its links open in the same view.
 */
public class WebViewActivity extends BaseActivity {

    private static final String EXTRA_URL = "EXTRA_URL";

    /**
     * Filled by WebViewActivity$$ViewInjector from R.id.webView before it is used in onCreate.
     */
    WebView mWebView;

    public static Intent createIntent(Context context, String url) {
        return new Intent(context, WebViewActivity.class).putExtra(EXTRA_URL, url);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Uses BaseActivity's four-argument onCreate instead of super.onCreate(Bundle), which is
        // why MissingSuperCall is suppressed.
        super.onCreate(savedInstanceState, R.layout.activity_web_view, NavigationFragment.NavigationItem.NONE, false);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
