/*
 * Binds the pulse fragment's age field and its two result text views by resource ID. Each lookup
 * fails if the view is missing. reset clears the same three fields.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;

import com.elsanor.mobifitnessdemo.R;

// Generated code from Butter Knife. Do not modify!
public class AchievementPulseFragment$$ViewInjector<T extends com.elsanor.mobifitnessdemo.fragment.AchievementPulseFragment> implements butterknife.ButterKnife.Injector<T> {
  @Override public void inject(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the field in the error raised when the ID is not found.
    view = finder.findRequiredView(source, R.id.age, "field 'mAgeView'");
    target.mAgeView = finder.castView(view, R.id.age, "field 'mAgeView'");
    view = finder.findRequiredView(source, R.id.cardioPulse, "field 'mCardioPulse'");
    target.mCardioPulse = finder.castView(view, R.id.cardioPulse, "field 'mCardioPulse'");
    view = finder.findRequiredView(source, R.id.fatBurningPulse, "field 'mFatBurningPulse'");
    target.mFatBurningPulse = finder.castView(view, R.id.fatBurningPulse, "field 'mFatBurningPulse'");
  }

  @Override public void reset(T target) {
    target.mAgeView = null;
    target.mCardioPulse = null;
    target.mFatBurningPulse = null;
  }
}
