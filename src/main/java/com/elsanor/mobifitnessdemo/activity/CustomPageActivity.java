/*
 * Loads a web page, taken from the launching intent, into a WebView under the app toolbar and
 * drawer, with the custom page drawer item selected.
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
 * The franchise's own page (its custom page address), shown in the app with the drawer.
 */
public class CustomPageActivity extends BaseActivity {

    private static final String EXTRA_URL = "EXTRA_URL";

    WebView mWebView;

    /**
     * The url goes into the intent unchanged, and onCreate loads it exactly as given.
     */
    public static Intent createIntent(Context context, String url) {
        return new Intent(context, CustomPageActivity.class).putExtra(EXTRA_URL, url);
    }

    @SuppressLint({"MissingSuperCall", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_web_view, NavigationFragment.NavigationItem.CUSTOM_PAGE, true);
        setTitle(R.string.drawer_custom_page);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing
        // links to an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
