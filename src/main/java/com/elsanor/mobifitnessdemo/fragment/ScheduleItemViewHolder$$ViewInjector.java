/*
 * Binds the twelve views of a schedule row by id into the fields of ScheduleItemViewHolder. Each
 * lookup is required, so a layout missing any of these ids fails during binding, with a message
 * naming the field. content, changeIcon and colorLine are stored as plain views. The others are
 * passed through castView, which casts to the field's declared type and reports a mismatch by
 * field name. reset sets all twelve fields back to null. It leaves root alone, because root is
 * assigned by the holder's constructor and not by this class. Subclass injectors call inject and
 * reset first and then add their own bindings.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class ScheduleItemViewHolder$$ViewInjector<T extends ScheduleItemViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = view;
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.room, "field 'room'");
    target.room = finder.castView(view, R.id.room, "field 'room'");
    view = finder.findRequiredView(source, R.id.trainer, "field 'trainer'");
    target.trainer = finder.castView(view, R.id.trainer, "field 'trainer'");
    view = finder.findRequiredView(source, R.id.newWorkout, "field 'newWorkout'");
    target.newWorkout = finder.castView(view, R.id.newWorkout, "field 'newWorkout'");
    view = finder.findRequiredView(source, R.id.change, "field 'change'");
    target.change = finder.castView(view, R.id.change, "field 'change'");
    view = finder.findRequiredView(source, R.id.changeIcon, "field 'changeIcon'");
    target.changeIcon = view;
    view = finder.findRequiredView(source, R.id.addToUserScheduleButton, "field 'addToUserScheduleButton'");
    target.addToUserScheduleButton = finder.castView(view, R.id.addToUserScheduleButton, "field 'addToUserScheduleButton'");
    view = finder.findRequiredView(source, R.id.addToCalendarButton, "field 'addToCalendarButton'");
    target.addToCalendarButton = finder.castView(view, R.id.addToCalendarButton, "field 'addToCalendarButton'");
    view = finder.findRequiredView(source, R.id.colorLine, "field 'colorLine'");
    target.colorLine = view;
    // The layout id and the field name differ here. The message uses the field name,
    // infoGridLayout.
    view = finder.findRequiredView(source, R.id.infoIconsGrid, "field 'infoGridLayout'");
    target.infoGridLayout = finder.castView(view, R.id.infoIconsGrid, "field 'infoGridLayout'");
  }

  /**
   * After reset, any method of the holder that reaches these fields without a null check would
   * fail.
   */
  @Override public void reset(T target) {
    target.content = null;
    target.time = null;
    target.title = null;
    target.room = null;
    target.trainer = null;
    target.newWorkout = null;
    target.change = null;
    target.changeIcon = null;
    target.addToUserScheduleButton = null;
    target.addToCalendarButton = null;
    target.colorLine = null;
    target.infoGridLayout = null;
  }
}
