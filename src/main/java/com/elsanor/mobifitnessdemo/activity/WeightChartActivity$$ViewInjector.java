/*
 * Binds the view with id R.id.weightChart to WeightChartActivity.mWeightChart after the
 * BaseActivity bindings, and sets it back to null in reset.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class WeightChartActivity$$ViewInjector<T extends WeightChartActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // findRequiredView fails when the layout lacks R.id.weightChart; the string names the field in
    // that failure.
    view = finder.findRequiredView(source, R.id.weightChart, "field 'mWeightChart'");
    target.mWeightChart = finder.castView(view, R.id.weightChart, "field 'mWeightChart'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mWeightChart = null;
  }
}
