/*
 * Binds one personal-workout row's views to a PersonalScheduleItemViewHolder and wires its two
 * action buttons to the holder's handlers. The holder calls inject from its constructor, before it
 * styles these views, so each field must be bound by then. Each lookup is required, so a row
 * layout missing any of these ids fails on inflation rather than later. reset clears every field
 * bound here.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

public class UserScheduleFragment$PersonalScheduleItemViewHolder$$ViewInjector<T extends UserScheduleFragment.PersonalScheduleItemViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // content is stored as a plain View without a cast, because the holder only sets its
    // background colour.
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = view;
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.trainer, "field 'trainer'");
    target.trainer = finder.castView(view, R.id.trainer, "field 'trainer'");
    // The removeButton click calls onRemoveClicked, which removes the personal workout.
    view = finder.findRequiredView(source, R.id.removeButton, "field 'removeButton' and method 'onRemoveClicked'");
    target.removeButton = finder.castView(view, R.id.removeButton, "field 'removeButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onRemoveClicked();
        }
      });
    // Calendar taps go to the holder, which builds the insert intent from its current item.
    // Debouncing keeps a quick double tap from opening two calendar screens.
    view = finder.findRequiredView(source, R.id.addToCalendarButton, "field 'addToCalendarButton' and method 'onAddToCalendarClicked'");
    target.addToCalendarButton = finder.castView(view, R.id.addToCalendarButton, "field 'addToCalendarButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onAddToCalendarClicked();
        }
      });
  }

  /**
   * Nulls the same six fields that inject set, so the holder keeps no reference to the row's
   * views.
   */
  @Override public void reset(T target) {
    target.content = null;
    target.time = null;
    target.title = null;
    target.trainer = null;
    target.removeButton = null;
    target.addToCalendarButton = null;
  }
}
