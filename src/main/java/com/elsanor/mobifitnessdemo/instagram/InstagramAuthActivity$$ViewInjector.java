/*
 * Binds the views with ids webView and progressBar from the source into the activity's mWebView
 * and mProgressBar fields. The finder rejects a missing view, and reset nulls both fields again.
 */
package com.elsanor.mobifitnessdemo.instagram;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class InstagramAuthActivity$$ViewInjector<T extends InstagramAuthActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.webView, "field 'mWebView'");
        // castView converts the found View to the field's declared type; the quoted string names
        // the field in any failure message.
        target.mWebView = finder.castView(view, R.id.webView, "field 'mWebView'");
        view = finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
        target.mProgressBar = finder.castView(view, R.id.progressBar, "field 'mProgressBar'");
    }

    @Override
    public void reset(T target) {
        target.mWebView = null;
        target.mProgressBar = null;
    }
}
