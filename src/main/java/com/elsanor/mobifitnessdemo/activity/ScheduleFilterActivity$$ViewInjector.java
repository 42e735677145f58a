/*
 * Binds the schedule filter screen's tab strip. inject lets the parent binder bind the shared
 * fields, then looks up the required tabLayout view and stores it in mTabLayout. reset clears that
 * field after the parent's reset.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class ScheduleFilterActivity$$ViewInjector<T extends com.elsanor.mobifitnessdemo.activity.ScheduleFilterActivity> extends com.elsanor.mobifitnessdemo.activity.BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.tabLayout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tabLayout, "field 'mTabLayout'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mTabLayout = null;
  }
}
