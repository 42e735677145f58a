/*
 * Binds ScheduleFragment's list and week views from the inflated layout by id through ButterKnife.
 * reset sets both references back to null, so the fragment keeps no views once its layout is gone.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class ScheduleFragment$$ViewInjector<T extends ScheduleFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is not in the layout, and the quoted text names the field
    // in that failure's message.
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.weekView, "field 'mWeekView'");
    target.mWeekView = finder.castView(view, R.id.weekView, "field 'mWeekView'");
  }

  @Override public void reset(T target) {
    target.mListView = null;
    target.mWeekView = null;
  }
}
