package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

public class ProfileActivity$$ViewInjector<T extends com.elsanor.mobifitnessdemo.activity.ProfileActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.infoContainer, "field 'mInfoContainer'");
    target.mInfoContainer = finder.castView(view, R.id.infoContainer, "field 'mInfoContainer'");
    view = finder.findRequiredView(source, R.id.profile_balanceTitle, "field 'mBalanceTitleView'");
    target.mBalanceTitleView = finder.castView(view, R.id.profile_balanceTitle, "field 'mBalanceTitleView'");
    view = finder.findRequiredView(source, R.id.profile_balance, "field 'mBalanceView'");
    target.mBalanceView = finder.castView(view, R.id.profile_balance, "field 'mBalanceView'");
    view = finder.findRequiredView(source, R.id.profile_replenish, "field 'mReplenishButton' and method 'onReplenishClick'");
    target.mReplenishButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onReplenishClick();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_save, "method 'onSaveClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onSaveClick();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_renewCard, "method 'onRenewCardClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onRenewCardClick();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_changePassword, "method 'onChangePasswordClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onChangePasswordClick();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_rate, "method 'onRateClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onRateClick();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_logout, "method 'onLogoutClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onLogoutClick();
      }
    });
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mInfoContainer = null;
    target.mBalanceTitleView = null;
    target.mBalanceView = null;
    target.mReplenishButton = null;
  }
}
