/*
 * Binds the clubs screen's list view into the activity's listView field after the base activity's
 * bindings, and sets that field back to null on reset.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

// Generated code from Butter Knife. Do not modify!
public class ClubsActivity$$ViewInjector<T extends com.elsanor.mobifitnessdemo.activity.ClubsActivity> extends com.elsanor.mobifitnessdemo.activity.BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // A missing list view stops binding here with a message naming the field, instead of leaving
    // listView null for later code.
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.listView = null;
  }
}
