/*
 * Shows the Instagram OAuth login page in a WebView and reports the outcome to the InstagramClient
 * singleton. onCreate binds the views, loads the client's authorize URL and clears WebView
 * cookies. OAuthWebViewClient watches each navigation; once one reaches the client's callback URL,
 * it passes on the code, or an error if there is none, and closes the activity. Page load errors
 * and the back button also end the flow, through the client's error and cancel hooks. Page start
 * and finish show and hide the progress bar.
 */
package com.elsanor.mobifitnessdemo.instagram;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

public class InstagramAuthActivity extends Activity {
    private static final String TAG = LogHelper.getTag(InstagramAuthActivity.class);

    @InjectView(R.id.webView)
    WebView mWebView;
    @InjectView(R.id.progressBar)
    ProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instagram_auth);
        // Must follow setContentView, because the views are looked up in the inflated layout, and
        // must precede setUpWebView, which dereferences mWebView.
        ButterKnife.inject(this);
        setUpWebView();

        // CookieSyncManager needs an instance before CookieManager is used on older platform
        // versions; removeAllCookie then empties the app's WebView cookie store.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    private void setUpWebView() {
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new OAuthWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The URL comes from InstagramClient, so init must already have set the client id and
        // callback there.
        mWebView.loadUrl(InstagramClient.getInstance().getAuthUrl());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes the activity; the client then tells its listener that the
        // user cancelled.
        InstagramClient.getInstance().onAuthCancel();
    }

    private class OAuthWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogHelper.d(TAG, "Redirecting URL " + url);

            // Prefix match: a URL such as "<callback>?code=abc" is caught, giving code "abc" and
            // onAuthSuccess("abc"). Returning true stops the WebView from loading the callback
            // itself.
            if (url.startsWith(InstagramClient.getInstance().getCallbackUrl())) {
                // The authorization code is the callback's code parameter; a denial brings an
                // error instead.
                String code = Uri.parse(url).getQueryParameter("code");
                if (code != null) {
                    InstagramClient.getInstance().onAuthSuccess(code);
                } else {
                    InstagramClient.getInstance().onAuthError();
                }
                finish();
                return true;
            }
            // Any URL that is not the callback is loaded normally by the WebView.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            LogHelper.d(TAG, "Page error: " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any page load error counts as a failed login; the listener hears onError and the
            // activity closes.
            InstagramClient.getInstance().onAuthError();
            finish();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogHelper.d(TAG, "Loading URL: " + url);
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogHelper.d(TAG, "onPageFinished URL: " + url);
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
