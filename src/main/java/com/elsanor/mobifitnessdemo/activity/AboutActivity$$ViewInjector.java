/*
 * Binds AboutActivity's views and click handlers. inject looks up each required view by id, casts
 * it into the target's fields and wires the platform button to onPlatformClick and
 * onPlatformLongClick. reset clears the two field references. Both methods call the superclass
 * first, so the base bindings are set and cleared as well.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

public class AboutActivity$$ViewInjector<T extends AboutActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // findRequiredView throws if the id is absent, and the quoted string names the field in that
    // error.
    view = finder.findRequiredView(source, R.id.appVersion, "field 'mAppVersion'");
    target.mAppVersion = finder.castView(view, R.id.appVersion, "field 'mAppVersion'");
    view = finder.findRequiredView(source, R.id.clubUrl, "field 'mClubUrl'");
    target.mClubUrl = finder.castView(view, R.id.clubUrl, "field 'mClubUrl'");
    view = finder.findRequiredView(source, R.id.platformButton, "method 'onPlatformClick' and method 'onPlatformLongClick'");
    // DebouncingOnClickListener ignores further clicks until the current one is handled, so a
    // quick double tap opens the platform page once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onPlatformClick();
        }
      });
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(
          android.view.View p0
        ) {
          // The target's result tells Android whether the long press was consumed; AboutActivity
          // always returns true, so no click follows the long press.
          return target.onPlatformLongClick();
        }
      });
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mAppVersion = null;
    target.mClubUrl = null;
  }
}
