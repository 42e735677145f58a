/*
 * Binds the three spinners and the check box of NotificationSettingsActivity to their fields by
 * id, after the base class's bindings, and nulls them again on reset. Every lookup is required, so
 * a layout missing any of these ids fails at bind time rather than later through a null field.
 * Each view is cast to its field's declared type.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class NotificationSettingsActivity$$ViewInjector<T extends com.elsanor.mobifitnessdemo.activity.NotificationSettingsActivity> extends com.elsanor.mobifitnessdemo.activity.BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.notificationType, "field 'mNotificationTypeSpinner'");
    target.mNotificationTypeSpinner = finder.castView(view, R.id.notificationType, "field 'mNotificationTypeSpinner'");
    view = finder.findRequiredView(source, R.id.beforeWorkout, "field 'mBeforeWorkoutSpinner'");
    target.mBeforeWorkoutSpinner = finder.castView(view, R.id.beforeWorkout, "field 'mBeforeWorkoutSpinner'");
    view = finder.findRequiredView(source, R.id.daySummary, "field 'mDaySummaryCheckBox'");
    target.mDaySummaryCheckBox = finder.castView(view, R.id.daySummary, "field 'mDaySummaryCheckBox'");
    view = finder.findRequiredView(source, R.id.daySummaryDay, "field 'mDaySummaryDaySpinner'");
    target.mDaySummaryDaySpinner = finder.castView(view, R.id.daySummaryDay, "field 'mDaySummaryDaySpinner'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    // Dropping the references means the activity no longer holds views that have gone away.
    target.mNotificationTypeSpinner = null;
    target.mBeforeWorkoutSpinner = null;
    target.mDaySummaryCheckBox = null;
    target.mDaySummaryDaySpinner = null;
  }
}
