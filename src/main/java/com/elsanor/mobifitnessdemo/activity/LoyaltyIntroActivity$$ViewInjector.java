/*
 * Binds LoyaltyIntroActivity's intro text view and wires the continue button to onContinueClicked,
 * after the base class's bindings. The debouncing listener drops a second tap that comes in before
 * the first is handled, so a quick double tap opens the start screen once. Reset clears only the
 * text field and leaves the click listener in place.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

public class LoyaltyIntroActivity$$ViewInjector<T extends LoyaltyIntroActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.introText, "field 'mIntroText'");
    target.mIntroText = finder.castView(view, R.id.introText, "field 'mIntroText'");
    view = finder.findRequiredView(source, R.id.continueButton, "method 'onContinueClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onContinueClicked();
        }
      });
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mIntroText = null;
  }
}
