/*
 * Binds LoginActivity's views and click handlers by layout ID, after the base class has done its
 * own bindings, and clears those fields again on reset. Each lookup uses findRequiredView, so a
 * layout missing any of these IDs fails during inject rather than leaving a null field. The club
 * field, the login button and the restore-password button get click listeners that forward to
 * activity methods.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

public class LoginActivity$$ViewInjector<T extends com.elsanor.mobifitnessdemo.activity.LoginActivity>
        extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.login_phone_number_field, "field 'mLoginView'");
    target.mLoginView = finder.castView(view, R.id.login_phone_number_field, "field 'mLoginView'");
    view = finder.findRequiredView(source, R.id.password, "field 'mPasswordView'");
    target.mPasswordView = finder.castView(view, R.id.password, "field 'mPasswordView'");
    // The description names both the field and the method, so a missing view reports both bindings
    // that depend on it.
    view = finder.findRequiredView(source, R.id.login_club, "field 'mClubView' and method 'onClubChooseClick'");
    target.mClubView = finder.castView(view, R.id.login_club, "field 'mClubView'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClubChooseClick();
        }
      });
    view = finder.findRequiredView(source, R.id.loginButton, "field 'mLoginButton' and method 'onLoginClick'");
    target.mLoginButton = finder.castView(view, R.id.loginButton, "field 'mLoginButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onLoginClick();
        }
      });
    view = finder.findRequiredView(source, R.id.login_clubSpinnerHint, "field 'mLoginSpinnerHintView'");
    target.mLoginSpinnerHintView = finder.castView(view, R.id.login_clubSpinnerHint, "field 'mLoginSpinnerHintView'");
    // The restore-password button is looked up only to attach its listener; no field holds it,
    // which is why reset has no line for it.
    view = finder.findRequiredView(source, R.id.restorePasswordButton, "method 'onRestorePasswordClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onRestorePasswordClick();
        }
      });
  }

  @Override public void reset(T target) {
    // Base-class fields are cleared first, matching inject, which binds the base views before
    // these.
    super.reset(target);

    target.mLoginView = null;
    target.mPasswordView = null;
    target.mClubView = null;
    target.mLoginButton = null;
    target.mLoginSpinnerHintView = null;
  }
}
