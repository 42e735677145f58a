/*
 * Binds the fragment's list view: inject looks up the view with id listView in the source, fails
 * if it is absent, then casts it and stores it in mListView, while reset clears that field again.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class ScheduleFilterByTrainerFragment$$ViewInjector<T extends ScheduleFilterByTrainerFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
  }

  @Override public void reset(T target) {
    target.mListView = null;
  }
}
