/*
 * Binds AchievementActivity's tab layout and pager after the base bindings. reset clears them
 * after the base reset.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class AchievementActivity$$ViewInjector<T extends AchievementActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // findRequiredView fails with the quoted field name if the layout lacks the id, so both ids
    // must exist in the activity's layout.
    view = finder.findRequiredView(source, R.id.tabLayout, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tabLayout, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.tabLayout = null;
    target.pager = null;
  }
}
