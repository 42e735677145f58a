/*
 * Binds PointsHistoryActivity's list view by id after the base class's bindings and clears it on
 * reset; a layout without R.id.listView fails at bind time.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class PointsHistoryActivity$$ViewInjector<T extends PointsHistoryActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mListView = null;
  }
}
