/*
 * Binds a club-workout row for UserScheduleFragment.ViewHolder by first letting the parent
 * injector bind the fields shared with ScheduleItemViewHolder. It then adds three click listeners
 * that call the holder's calendar, user-schedule and open-details handlers. It stores no fields of
 * its own, so reset only delegates to the parent.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

public class UserScheduleFragment$ViewHolder$$ViewInjector<T extends UserScheduleFragment.ViewHolder> extends ScheduleItemViewHolder$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // Must run first so the shared fields exist before this subclass's listeners can fire.
    super.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.addToCalendarButton, "method 'onAddToCalendarClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onAddToCalendarClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.addToUserScheduleButton, "method 'onAddToUserScheduleClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onAddToUserScheduleClicked();
        }
      });
    // The whole content area opens the workout's details, while the two buttons handle their own
    // taps.
    view = finder.findRequiredView(source, R.id.content, "method 'onContentClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onContentClicked();
        }
      });
  }

  @Override public void reset(T target) {
    super.reset(target);
  }
}
