/*
 * Binds the add-personal-workout screen's views to the activity's fields and wires the date and
 * time buttons to its click handlers. inject first lets the superclass bind its own views. It then
 * looks up each required view by id and casts it into the matching field. reset clears the same
 * four fields after the superclass has reset its part.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

public class AddPersonalWorkoutActivity$$ViewInjector<T extends AddPersonalWorkoutActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.workoutCount, "field 'mWorkoutCountSpinner'");
    target.mWorkoutCountSpinner = finder.castView(view, R.id.workoutCount, "field 'mWorkoutCountSpinner'");
    view = finder.findRequiredView(source, R.id.trainer, "field 'mTrainerView'");
    target.mTrainerView = finder.castView(view, R.id.trainer, "field 'mTrainerView'");
    view = finder.findRequiredView(source, R.id.date, "field 'mDateButton' and method 'onDateClicked'");
    target.mDateButton = finder.castView(view, R.id.date, "field 'mDateButton'");
    // Clicks on the date view go through a debouncing listener to onDateClicked, so quick repeated
    // taps don't open several pickers; the time view below is wired the same way to onTimeClicked.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onDateClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.time, "field 'mTimeButton' and method 'onTimeClicked'");
    target.mTimeButton = finder.castView(view, R.id.time, "field 'mTimeButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onTimeClicked();
        }
      });
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mWorkoutCountSpinner = null;
    target.mTrainerView = null;
    target.mDateButton = null;
    target.mTimeButton = null;
  }
}
