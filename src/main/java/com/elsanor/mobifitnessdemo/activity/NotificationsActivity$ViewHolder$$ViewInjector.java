/*
 * Binds the message and date text views of one notification row into its ViewHolder. It implements
 * the injector directly, because the holder has no base class whose bindings must run first, and
 * reset nulls both fields.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class NotificationsActivity$ViewHolder$$ViewInjector<T extends NotificationsActivity.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.message, "field 'message'");
    target.message = finder.castView(view, R.id.message, "field 'message'");
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
  }

  @Override public void reset(T target) {

    target.message = null;
    target.date = null;
  }
}
