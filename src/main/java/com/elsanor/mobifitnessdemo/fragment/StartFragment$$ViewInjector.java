/*
 * Copies StartFragment's three views (the pager, the page indicator and the buttons container)
 * from a view hierarchy into the fragment's package-private fields, and clears them again. inject
 * looks up each id as a required view and then casts it to the field's type. reset nulls the same
 * three fields so that the fragment no longer holds those views.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.views.CirclePageIndicator;

public class StartFragment$$ViewInjector<T extends StartFragment> implements ButterKnife.Injector<T> {
  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The description string names the field in the error that is raised when the id is absent.
    // castView then converts the found view to the declared field type.
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
    view = finder.findRequiredView(source, R.id.pageIndicator, "field 'mPageIndicator'");
    target.mPageIndicator = finder.castView(view, R.id.pageIndicator, "field 'mPageIndicator'");
    view = finder.findRequiredView(source, R.id.buttonsContainer, "field 'mButtonsContainer'");
    target.mButtonsContainer = finder.castView(view, R.id.buttonsContainer, "field 'mButtonsContainer'");
  }

  @Override
  public void reset(T target) {
    target.mPager = null;
    target.mPageIndicator = null;
    target.mButtonsContainer = null;
  }
}
