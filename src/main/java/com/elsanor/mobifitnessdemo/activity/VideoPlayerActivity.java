/*
 * Sets up a full-screen WebView with JavaScript enabled and loads the player page for the video id
 * from the intent. The WebView is paused and resumed together with the activity.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;

/**
 * Plays one video in the video host's embedded player page, found by the host's id of the video.
 */
public class VideoPlayerActivity extends BaseActivity {

    private static final String EXTRA_VIDEO_ID = "EXTRA_VIDEO_ID";

    /**
     * Filled by VideoPlayerActivity$$ViewInjector from R.id.webView; it is used right after the
     * super call in onCreate.
     */
    WebView mWebView;

    public static Intent createIntent(Context context, String videoId) {
        return new Intent(context, VideoPlayerActivity.class).putExtra(EXTRA_VIDEO_ID, videoId);
    }

    @SuppressLint({"MissingSuperCall", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Uses BaseActivity's four-argument onCreate instead of super.onCreate(Bundle), which is
        // why MissingSuperCall is suppressed.
        super.onCreate(savedInstanceState, R.layout.activity_web_view, NavigationFragment.NavigationItem.NONE, false);
        getToolbar().setNavigationIcon(R.drawable.ic_close_white_24dp);
        setTitle("");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps page navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        // Example: for video id "abc" the URL is Config.getVideoPlayerUrl() followed directly by
        // "embed/abc", so the base URL has to supply any separator.
        mWebView.loadUrl(Config.getVideoPlayerUrl() + "embed/" + getIntent().getStringExtra(EXTRA_VIDEO_ID));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the WebView together with the activity stops its page work while the screen is
        // hidden; onResume restarts it.
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.onResume();
    }
}
