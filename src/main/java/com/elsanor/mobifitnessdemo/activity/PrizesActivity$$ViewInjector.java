/*
 * Binds PrizesActivity's list view from the listView id after the base class binds its own fields.
 * On reset it clears that reference after the base reset.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

public class PrizesActivity$$ViewInjector<T extends com.elsanor.mobifitnessdemo.activity.PrizesActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, com.elsanor.mobifitnessdemo.R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, com.elsanor.mobifitnessdemo.R.id.listView, "field 'mListView'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mListView = null;
  }
}
