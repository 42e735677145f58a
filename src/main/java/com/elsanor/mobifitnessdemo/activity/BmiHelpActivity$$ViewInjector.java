/*
 * Binds BmiHelpActivity's list: inject runs the base bindings, then looks up R.id.listView in the
 * source and stores it in mListView, and reset clears it after the base reset.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class BmiHelpActivity$$ViewInjector<T extends com.elsanor.mobifitnessdemo.activity.BmiHelpActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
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
