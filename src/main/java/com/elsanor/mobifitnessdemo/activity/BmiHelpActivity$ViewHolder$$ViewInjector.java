/*
 * Fills a BmiHelpActivity row holder from its row view: R.id.points becomes value and R.id.action
 * becomes description. Both lookups are required, so a row layout lacking either id fails at
 * inject time, and reset drops both references.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class BmiHelpActivity$ViewHolder$$ViewInjector<T extends com.elsanor.mobifitnessdemo.activity.BmiHelpActivity.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.points, "field 'value'");
    target.value = finder.castView(view, R.id.points, "field 'value'");

    view = finder.findRequiredView(source, R.id.action, "field 'description'");
    target.description = finder.castView(view, R.id.action, "field 'description'");
  }

  @Override public void reset(T target) {
    target.value = null;
    target.description = null;
  }
}
