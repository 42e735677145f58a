/*
 * Binds RestorePasswordActivity's phone field and restore button after the parent binding, and
 * routes the button's clicks to onRestorePasswordClick. reset nulls both fields after the parent
 * reset.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class RestorePasswordActivity$$ViewInjector<T extends RestorePasswordActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // findRequiredView fails when the id is absent, and the description string names the field in
    // that failure.
    view = finder.findRequiredView(source, R.id.phone, "field 'mPhoneView'");
    target.mPhoneView = finder.castView(view, R.id.phone, "field 'mPhoneView'");
    // The restore button calls onRestorePasswordClick through a debouncing listener that drops rapid
    // repeat clicks.
    view = finder.findRequiredView(source, R.id.restorePasswordButton, "field 'mRestorePasswordButton' and method 'onRestorePasswordClick'");
    target.mRestorePasswordButton = finder.castView(view, R.id.restorePasswordButton, "field 'mRestorePasswordButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(android.view.View p0) {
          target.onRestorePasswordClick();
        }
      });
  }

  /**
   * Only the two fields are cleared; the click listener stays on the view.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.mPhoneView = null;
    target.mRestorePasswordButton = null;
  }
}
