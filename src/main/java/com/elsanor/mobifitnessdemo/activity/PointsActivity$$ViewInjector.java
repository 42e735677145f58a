/*
 * Binds the loyalty points screen's view fields to the views with matching ids under source, and
 * attaches click handlers for the exchange, info and history buttons. inject runs the base
 * activity bindings first, then looks up each view, casts it to its field's type and assigns it. A
 * missing view or a wrong view type makes the lookup fail, and the quoted description names the
 * field or method involved. reset undoes only the field assignments, after the base reset.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

public class PointsActivity$$ViewInjector<T extends PointsActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // The base class binds its own views before this class binds the points screen's views.
    super.inject(finder, target, source);

    View view;
    // A required lookup fails at once if the layout has no view with this id, so the layout and
    // this field list must stay in sync.
    view = finder.findRequiredView(source, R.id.pointsRing, "field 'mPointsRing'");
    // castView converts the found View to the field's declared type, here PointsRingView.
    target.mPointsRing = finder.castView(view, R.id.pointsRing, "field 'mPointsRing'");
    view = finder.findRequiredView(source, R.id.totalPoints, "field 'mTotalPoints'");
    target.mTotalPoints = finder.castView(view, R.id.totalPoints, "field 'mTotalPoints'");
    view = finder.findRequiredView(source, R.id.totalPointsText, "field 'mTotalPointsText'");
    target.mTotalPointsText = finder.castView(view, R.id.totalPointsText, "field 'mTotalPointsText'");
    view = finder.findRequiredView(source, R.id.userName, "field 'mUserName'");
    target.mUserName = finder.castView(view, R.id.userName, "field 'mUserName'");
    view = finder.findRequiredView(source, R.id.status, "field 'mStatus'");
    target.mStatus = finder.castView(view, R.id.status, "field 'mStatus'");
    view = finder.findRequiredView(source, R.id.pointsToNextStatus, "field 'mPointsToNextStatus'");
    target.mPointsToNextStatus = finder.castView(view, R.id.pointsToNextStatus, "field 'mPointsToNextStatus'");
    view = finder.findRequiredView(source, R.id.starsView, "field 'mStarsView'");
    target.mStarsView = finder.castView(view, R.id.starsView, "field 'mStarsView'");
    view = finder.findRequiredView(source, R.id.pointsIcon, "field 'mPointsIcon'");
    target.mPointsIcon = finder.castView(view, R.id.pointsIcon, "field 'mPointsIcon'");
    view = finder.findRequiredView(source, R.id.currentPoints, "field 'mCurrentPoints'");
    target.mCurrentPoints = finder.castView(view, R.id.currentPoints, "field 'mCurrentPoints'");
    view = finder.findRequiredView(source, R.id.currentPointsText, "field 'mCurrentPointsText'");
    target.mCurrentPointsText = finder.castView(view, R.id.currentPointsText, "field 'mCurrentPointsText'");
    view = finder.findRequiredView(source, R.id.withdrawAllPointsText, "field 'mWithdrawAllPointsText'");
    target.mWithdrawAllPointsText = finder.castView(view, R.id.withdrawAllPointsText, "field 'mWithdrawAllPointsText'");
    // The description names both the field and the click method, because this one view provides
    // both.
    view = finder.findRequiredView(source, R.id.exchangePointsButton, "field 'mExchangePointsButton' and method 'onExchangePointsClicked'");
    target.mExchangePointsButton = finder.castView(view, R.id.exchangePointsButton, "field 'mExchangePointsButton'");
    // The debouncing listener drops rapid repeat clicks, so a double tap does not start the
    // exchange or withdrawal twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onExchangePointsClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.loyaltySavingMode, "field 'mLoyaltySavingModeText'");
    target.mLoyaltySavingModeText = finder.castView(view, R.id.loyaltySavingMode, "field 'mLoyaltySavingModeText'");
    // The info and history buttons have no field and are looked up only so a listener can be
    // attached.
    view = finder.findRequiredView(source, R.id.pointsInfoButton, "method 'onPointsInfoClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onPointsInfoClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.historyButton, "method 'onHistoryClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onHistoryClicked();
        }
      });
  }

  /**
   * Clears every field reference set in inject so the activity no longer holds its views; the
   * click listeners set on the views are left in place.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.mPointsRing = null;
    target.mTotalPoints = null;
    target.mTotalPointsText = null;
    target.mUserName = null;
    target.mStatus = null;
    target.mPointsToNextStatus = null;
    target.mStarsView = null;
    target.mPointsIcon = null;
    target.mCurrentPoints = null;
    target.mCurrentPointsText = null;
    target.mWithdrawAllPointsText = null;
    target.mExchangePointsButton = null;
    target.mLoyaltySavingModeText = null;
  }
}
