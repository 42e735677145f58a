/*
 * Binds and unbinds the pager view of PhotoPagerActivity. inject first lets the base binder fill
 * the inherited fields, then looks up R.id.pager, failing if it is absent, and stores it in
 * mPager. reset clears it again.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.views.HackyViewPager;

public class PhotoPagerActivity$$ViewInjector<T extends PhotoPagerActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
  }

  @Override public void reset(T target) {
    super.reset(target);
    target.mPager = null;
  }
}
