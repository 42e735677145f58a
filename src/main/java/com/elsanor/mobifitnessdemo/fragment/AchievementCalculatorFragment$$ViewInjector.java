/*
 * Binds the calculator fragment's views by resource ID and attaches its click handlers. inject
 * looks up five views in the source, casts each one and stores it in the fragment's fields. It
 * then gives three buttons debouncing listeners that call into the fragment. reset clears only
 * those five field references and leaves the click listeners on the views.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;

import com.elsanor.mobifitnessdemo.R;

// Generated code from Butter Knife. Do not modify!
public class AchievementCalculatorFragment$$ViewInjector<T extends com.elsanor.mobifitnessdemo.fragment.AchievementCalculatorFragment> implements butterknife.ButterKnife.Injector<T> {
  @Override public void inject(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error if the ID is absent from the source, and the quoted
    // text names the field in that message. castView converts the view to the field's declared
    // type.
    view = finder.findRequiredView(source, R.id.desiredWeight, "field 'mDesiredWeightView'");
    target.mDesiredWeightView = finder.castView(view, R.id.desiredWeight, "field 'mDesiredWeightView'");
    view = finder.findRequiredView(source, R.id.weight, "field 'mWeightView'");
    target.mWeightView = finder.castView(view, R.id.weight, "field 'mWeightView'");
    view = finder.findRequiredView(source, R.id.height, "field 'mHeightView'");
    target.mHeightView = finder.castView(view, R.id.height, "field 'mHeightView'");
    view = finder.findRequiredView(source, R.id.bmi, "field 'mBmiText'");
    target.mBmiText = finder.castView(view, R.id.bmi, "field 'mBmiText'");
    view = finder.findRequiredView(source, R.id.bmiView, "field 'mBmiView'");
    target.mBmiView = finder.castView(view, R.id.bmiView, "field 'mBmiView'");
    view = finder.findRequiredView(source, R.id.helpButton1, "method 'onInfoClicked'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onInfoClicked();
        }
      });
    // The second help button calls the same handler as the first, so both open the same help
    // screen.
    view = finder.findRequiredView(source, R.id.helpButton2, "method 'onInfoClicked'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onInfoClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.chartButton, "method 'onShowWeightChartClicked'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onShowWeightChartClicked();
        }
      });
  }

  /**
   * Only the view fields are cleared here, while the listeners stay attached to views that may
   * still exist.
   */
  @Override public void reset(T target) {
    target.mDesiredWeightView = null;
    target.mWeightView = null;
    target.mHeightView = null;
    target.mBmiText = null;
    target.mBmiView = null;
  }
}
