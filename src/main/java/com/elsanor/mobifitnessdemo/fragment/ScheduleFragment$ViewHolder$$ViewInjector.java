/*
 * Adds three click bindings to the base schedule row bindings: the calendar button, the
 * user-schedule button and the content area each call the matching handler on the holder.
 * super.inject runs first, so the base fields are already set when the listeners are attached.
 * reset only delegates, because the click listeners are stored on the views and no holder field
 * refers to them.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class ScheduleFragment$ViewHolder$$ViewInjector<T extends ScheduleFragment.ViewHolder> extends ScheduleItemViewHolder$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.addToCalendarButton, "method 'onAddToCalendarClicked'");
    // ButterKnife's debouncing listener ignores further clicks until the current one has been
    // handled, so a quick double tap does not fire the handler twice.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onAddToCalendarClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.addToUserScheduleButton, "method 'onAddToUserScheduleClicked'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onAddToUserScheduleClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.content, "method 'onContentClicked'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onContentClicked();
        }
      });
  }

  @Override public void reset(T target) {
    super.reset(target);
  }
}
