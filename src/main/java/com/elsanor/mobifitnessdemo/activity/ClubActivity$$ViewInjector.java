/*
 * Binds ClubActivity's view fields to the views found in the given source by id, and clears them
 * again on reset. inject lets the parent bind its own fields first, then looks up each required
 * view, casts it to the field's type and stores it on the target. The fab view also gets a click
 * listener that forwards to onFabClick. reset undoes the parent's binding and then nulls every
 * field set here, so the activity stops holding its views.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

// Generated code from Butter Knife. Do not modify!
public class ClubActivity$$ViewInjector<T extends ClubActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binds its own fields before this class binds the club screen's views.
    super.inject(finder, target, source);

    View view;
    // findRequiredView fails when the id is absent from the source, and the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.pager, "field 'mPager'");
    view = finder.findRequiredView(source, R.id.pageIndicator, "field 'mPageIndicator'");
    target.mPageIndicator = finder.castView(view, R.id.pageIndicator, "field 'mPageIndicator'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitleView'");
    target.mTitleView = finder.castView(view, R.id.title, "field 'mTitleView'");
    view = finder.findRequiredView(source, R.id.address, "field 'mAddressView'");
    target.mAddressView = finder.castView(view, R.id.address, "field 'mAddressView'");
    view = finder.findRequiredView(source, R.id.description, "field 'mDescriptionView'");
    target.mDescriptionView = finder.castView(view, R.id.description, "field 'mDescriptionView'");
    view = finder.findRequiredView(source, R.id.workingHours, "field 'mWorkingHoursView'");
    target.mWorkingHoursView = finder.castView(view, R.id.workingHours, "field 'mWorkingHoursView'");
    // One lookup serves both the field and the click handler, so the description names both.
    view = finder.findRequiredView(source, R.id.fab, "field 'mFab' and method 'onFabClick'");
    target.mFab = finder.castView(view, R.id.fab, "field 'mFab'");
    // The debouncing listener drops rapid repeat clicks before doClick runs, so one burst of taps
    // calls onFabClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onFabClick();
        }
      });
    view = finder.findRequiredView(source, R.id.infoContainer, "field 'mInfoContainer'");
    target.mInfoContainer = finder.castView(view, R.id.infoContainer, "field 'mInfoContainer'");
    view = finder.findRequiredView(source, R.id.descriptionContainer, "field 'mDescriptionContainer'");
    target.mDescriptionContainer = finder.castView(view, R.id.descriptionContainer, "field 'mDescriptionContainer'");
    view = finder.findRequiredView(source, R.id.descriptionCollapsedOverlay, "field 'mDescriptionCollapsedOverlay'");
    target.mDescriptionCollapsedOverlay = finder.castView(view, R.id.descriptionCollapsedOverlay, "field 'mDescriptionCollapsedOverlay'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    // Nulling the fields lets the activity's views be released after reset.
    target.mPager = null;
    target.mPageIndicator = null;
    target.mTitleView = null;
    target.mAddressView = null;
    target.mDescriptionView = null;
    target.mWorkingHoursView = null;
    target.mFab = null;
    target.mInfoContainer = null;
    target.mDescriptionContainer = null;
    target.mDescriptionCollapsedOverlay = null;
  }
}
