/*
 * Binds the view with id R.id.webView to WebViewActivity.mWebView after the BaseActivity bindings,
 * and sets it back to null in reset.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class WebViewActivity$$ViewInjector<T extends com.elsanor.mobifitnessdemo.activity.WebViewActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // findRequiredView fails when the layout lacks R.id.webView; the string names the field in
    // that failure.
    view = finder.findRequiredView(source, R.id.webView, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webView, "field 'mWebView'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mWebView = null;
  }
}
