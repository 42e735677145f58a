/*
 * Binds the confirmation screen's views for ButterKnife: after the parent bindings it looks up the
 * required container and confirm button, wiring the button to onConfirmClick, and reset drops the
 * container reference.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

public class PasswordConfirmationActivity$$ViewInjector<T extends PasswordConfirmationActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // The description string labels the target if the required view is missing from the layout.
    view = finder.findRequiredView(source, R.id.additionalInfoContainer, "field 'mContentContainer'");
    target.mContentContainer = finder.castView(view, R.id.additionalInfoContainer, "field 'mContentContainer'");
    view = finder.findRequiredView(source, R.id.confirmButton, "method 'onConfirmClick'");
    // The debouncing listener filters rapid repeated taps before calling onConfirmClick.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onConfirmClick();
        }
      });
  }

  @Override public void reset(T target) {
    super.reset(target);

    // Only the container field is cleared; the click listener stays on the button view.
    target.mContentContainer = null;
  }
}
