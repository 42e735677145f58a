/*
 * Shows the card issuer's 3-D Secure page in a WebView under a LoadingView and watches the
 * navigations that page makes. The intent extras choose the entry: a non-empty redirect URL is
 * loaded directly; otherwise PaReq, MD and TermUrl are form-encoded and POSTed to the ACS URL. The
 * first page that finishes closes the spinner. After that, a navigation to the API host with the
 * approve path shows success, and a navigation to any other host shows failure; each is reported
 * through NorrorenSdkManager. The pageLoaded and isDone flags are shared by the WebView callbacks
 * and the back button, and they keep these steps from repeating.
 */
package ru.norroren.sdk.payment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLEncoder;

import ru.norroren.sdk.R;
import ru.norroren.sdk.util.Log;
import ru.norroren.sdk.util.Utils;
import ru.norroren.sdk.widget.LoadingView;

/**
 * Runs the 3-D Secure step in a WebView. It either loads a given redirect URL or POSTs PaReq, MD
 * and TermUrl to the ACS URL, then reports the outcome through NorrorenSdkManager.
 */
public final class Norroren3dsActivity extends AppCompatActivity {

    private static final String TAG = Norroren3dsActivity.class.getSimpleName();

    /**
     * These are the extra keys the caller sets. A non-empty redirect is used on its own; otherwise
     * the other four are all needed.
     */
    public static final String REDIRECT_EXTRA = "redirect";
    public static final String PAREQ_EXTRA = "paReq";
    public static final String MD_EXTRA = "md";
    public static final String TERMURL_EXTRA = "termUrl";
    public static final String ACSURL_EXTRA = "acsUrl";

    /**
     * Becomes true once the first page finishes while the spinner is running. From then on,
     * onPageStarted and onPageFinished no longer drive the spinner.
     */
    private boolean pageLoaded = false;
    /**
     * Becomes true when success or failure is shown. After that the spinner is not restarted by
     * navigation and the back button does nothing.
     */
    private boolean isDone = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_3ds);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final LoadingView loadingView = (LoadingView) findViewById(R.id.loading);
        // The spinner is centred on the screen from the display size; for example, 1080 by 1920
        // gives the point (540, 960).
        loadingView.setCenter(new PointF(size.x / 2f, size.y / 2f));
        loadingView.setColors(new int[]{NorrorenActivity.getSdkColor(NorrorenActivity.SdkColor.DEFAULT), NorrorenActivity.getSdkColor(NorrorenActivity.SdkColor.ACTIONBAR)}, NorrorenActivity.getSdkColor(NorrorenActivity.SdkColor.GREEN), NorrorenActivity.getSdkColor(NorrorenActivity.SdkColor.RED));
        // Every button ends the activity with RESULT_OK, and only the receipt button adds
        // check_request=true so the caller can tell it apart. The success or failure itself goes
        // out through NorrorenSdkManager, not through this result.
        loadingView.setCallback(new LoadingView.Callback() {
            @Override
            public void onOkClick() {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onSuccessClick() {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailureClick() {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onReceiptClick() {
                Intent intent = new Intent();
                intent.putExtra("check_request", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        String redirect = getIntent().getStringExtra(REDIRECT_EXTRA);
        String paReq = getIntent().getStringExtra(PAREQ_EXTRA);
        String md = getIntent().getStringExtra(MD_EXTRA);
        String termUrl = getIntent().getStringExtra(TERMURL_EXTRA);
        String acsUrl = getIntent().getStringExtra(ACSURL_EXTRA);
        final WebView webView = (WebView) findViewById(R.id.webView);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The spinner is started here only before the first page has loaded, and only if
                // no result has been shown yet.
                if (!pageLoaded) {
                    if (!loadingView.isLoading() && !isDone) {
                        loadingView.startLoading();
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!pageLoaded) {
                    if (!isDone) {
                        if (loadingView.isLoading()) {
                            // This runs only when the spinner was running. A page that finishes
                            // before startLoading was called leaves pageLoaded false, so the next
                            // page can still close the spinner.
                            pageLoaded = true;
                            loadingView.close();
                        }
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation the page starts hides the WebView, so the user sees only the
                // spinner until an outcome is shown.
                webView.setVisibility(View.INVISIBLE);
                view.setVisibility(View.INVISIBLE);
                if (!loadingView.isLoading() && !isDone) {
                    loadingView.startLoading();
                }
                // Returning to the API host means the 3DS flow ended; anything else is treated as a failure
                if (url.startsWith(NorrorenModel.getApiUrl())) {
                    if (!loadingView.isLoading() && !isDone) {
                        loadingView.startLoading();
                    }
                    // A URL on the API host without this path shows nothing and leaves the spinner
                    // running.
                    if (url.contains("/rest/v2/payment/approve/")) {
                        if (loadingView.isLoading()) {
                            // A result is shown only while the spinner is running. isDone is set
                            // together with it, so later navigations no longer restart the
                            // spinner.
                            loadingView.showSuccess();
                            isDone = true;
                            NorrorenSdkManager.notifySuccess();
                        }
                    }
                } else {
                    if (loadingView.isLoading()) {
                        loadingView.showFailure(getString(R.string.error));
                        isDone = true;
                        NorrorenSdkManager.notifyFailure();
                    }
                }
                // Returning false lets the WebView load the URL itself; the hiding above is what
                // keeps that page out of view.
                return false;
            }
        });
        try {
            if (Utils.isNullOrEmpty(redirect)) {
                // URLEncoder applies form encoding, so for example a space becomes + and = becomes
                // %3D in the POST body. If paReq, md or termUrl is null, encode throws; the catch
                // below logs it and no page is loaded.
                String data = "PaReq=" + URLEncoder.encode(paReq, "UTF-8") + "&MD=" +
                        URLEncoder.encode(md, "UTF-8") + "&TermUrl=" + URLEncoder.encode(termUrl, "UTF-8");
                Log.d(TAG, "Open webview with data " + data);
                webView.postUrl(acsUrl, data.getBytes("UTF-8"));
            } else {
                Log.d(TAG, "Open webview with redirect");
                webView.loadUrl(redirect);
                // On the redirect path the spinner starts 200 ms after the load begins. This call
                // skips the isLoading and isDone checks used in the WebView callbacks.
                loadingView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.startLoading();
                    }
                }, 200);
            }
        } catch (Exception ex) {
            // Any failure while building the request is only logged. The activity stays open with
            // nothing loaded in the WebView.
            Log.e(TAG, "Parse webview params error, ex =" + ex);
        }
    }

    @Override
    public void onBackPressed() {
        // Before a result is shown, back cancels with RESULT_CANCELED. Afterwards back is ignored,
        // so the user leaves through a LoadingView button, which returns RESULT_OK.
        if (!isDone) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
