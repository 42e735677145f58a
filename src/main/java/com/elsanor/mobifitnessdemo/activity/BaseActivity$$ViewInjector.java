/*
 * Copies the toolbar, drawer layout and navigation container views from a BaseActivity layout into
 * its fields, and sets those fields back to null in reset.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class BaseActivity$$ViewInjector<T extends com.elsanor.mobifitnessdemo.activity.BaseActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The toolbar is required, while the drawer and its container are optional, so layouts without
    // a drawer leave those two fields null.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findOptionalView(source, R.id.drawer_layout, null);
    target.mDrawerLayout = finder.castView(view, R.id.drawer_layout, "field 'mDrawerLayout'");
    view = finder.findOptionalView(source, R.id.navigationFragmentContainer, null);
    target.mNavigationFragmentContainer = view;
  }

  @Override public void reset(T target) {
    target.mToolbar = null;
    target.mDrawerLayout = null;
    target.mNavigationFragmentContainer = null;
  }
}
