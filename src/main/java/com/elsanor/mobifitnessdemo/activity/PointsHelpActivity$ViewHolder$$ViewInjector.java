/*
 * Binds the points and action text views of one list row to the holder. It implements Injector
 * directly, so no base bindings run. reset nulls both fields.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class PointsHelpActivity$ViewHolder$$ViewInjector<T extends PointsHelpActivity.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.points, "field 'points'");
    target.points = finder.castView(view, R.id.points, "field 'points'");
    view = finder.findRequiredView(source, R.id.action, "field 'action'");
    target.action = finder.castView(view, R.id.action, "field 'action'");
  }

  @Override public void reset(T target) {

    target.points = null;
    target.action = null;
  }
}
