/*
 * Binds the card field, the password field and the club spinner of OldLoginActivity by id, after
 * the base class's bindings, and wires the login button to onLoginClick. Reset nulls the three
 * fields but leaves the listener on the button.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

public class OldLoginActivity$$ViewInjector<T extends com.elsanor.mobifitnessdemo.activity.OldLoginActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.oldLogin_card, "field 'mCardView'");
    target.mCardView = finder.castView(view, R.id.oldLogin_card, "field 'mCardView'");
    view = finder.findRequiredView(source, R.id.oldLogin_password, "field 'mPasswordView'");
    target.mPasswordView = finder.castView(view, R.id.oldLogin_password, "field 'mPasswordView'");
    view = finder.findRequiredView(source, R.id.oldLogin_club, "field 'mClubSpinner'");
    target.mClubSpinner = finder.castView(view, R.id.oldLogin_club, "field 'mClubSpinner'");
    view = finder.findRequiredView(source, R.id.oldLogin_loginButton, "method 'onLoginClick'");
    // The debouncing listener ignores a tap that arrives while an earlier one is still pending, so
    // a quick double tap calls onLoginClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onLoginClick();
      }
    });
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mCardView = null;
    target.mPasswordView = null;
    target.mClubSpinner = null;
  }
}
