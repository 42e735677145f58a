/*
 * Binds the registration screen's views and click handlers onto a RegistrationActivity. inject
 * runs the parent binding first. It then looks up each required view by id, casts it into the
 * target's package-private field, and attaches debouncing click listeners that forward to the
 * activity's handler methods. reset clears the same fields after the parent reset, so the fields
 * are usable only between inject and reset.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class RegistrationActivity$$ViewInjector<T extends RegistrationActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // The club view is both stored in a field and wired to onClubChooseClick; the description
    // string names both so that a missing id reports which binding failed.
    view = finder.findRequiredView(source, R.id.registration_club, "field 'mClubView' and method 'onClubChooseClick'");
    target.mClubView = finder.castView(view, R.id.registration_club, "field 'mClubView'");
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not start the club
    // chooser twice.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.onClubChooseClick();
        }
      });
    view = finder.findRequiredView(source, R.id.registration_phone, "field 'mPhoneView'");
    target.mPhoneView = finder.castView(view, R.id.registration_phone, "field 'mPhoneView'");
    view = finder.findRequiredView(source, R.id.registration_acceptRulesCheckbox, "field 'mAcceptRulesCheckbox'");
    target.mAcceptRulesCheckbox = finder.castView(view, R.id.registration_acceptRulesCheckbox, "field 'mAcceptRulesCheckbox'");
    view = finder.findRequiredView(source, R.id.registration_rulesLink, "field 'mRulesLink' and method 'onRulesLinkClick'");
    target.mRulesLink = finder.castView(view, R.id.registration_rulesLink, "field 'mRulesLink'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.onRulesLinkClick();
        }
      });
    view = finder.findRequiredView(source, R.id.registration_registerButton, "field 'mRegisterButton' and method 'onRegisterClick'");
    target.mRegisterButton = finder.castView(view, R.id.registration_registerButton, "field 'mRegisterButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.onRegisterClick();
        }
      });
    // The login button is looked up only to attach its listener, and no field keeps it, so reset
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.registration_loginButton, "method 'onLoginClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.onLoginClick();
        }
      });
  }

  /**
   * Only the fields set in inject are nulled here; the listeners stay on the views.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.mClubView = null;
    target.mPhoneView = null;
    target.mAcceptRulesCheckbox = null;
    target.mRulesLink = null;
    target.mRegisterButton = null;
  }
}
