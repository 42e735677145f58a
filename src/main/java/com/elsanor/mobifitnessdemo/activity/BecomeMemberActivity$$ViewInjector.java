/*
 * Binds the become-member form's name and phone fields, its club button, and its date and time
 * buttons to the activity's fields, after the superclass injector has run. Missing ids throw from
 * findRequiredView. The date and time buttons get debounced click handlers that forward to the
 * activity. The club button gets no handler here, because the activity attaches its own. reset
 * nulls each field bound here.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

public class BecomeMemberActivity$$ViewInjector<T extends BecomeMemberActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.phone, "field 'mPhone'");
    target.mPhone = finder.castView(view, R.id.phone, "field 'mPhone'");
    view = finder.findRequiredView(source, R.id.club, "field 'mClubView'");
    target.mClubView = finder.castView(view, R.id.club, "field 'mClubView'");
    view = finder.findRequiredView(source, R.id.date, "field 'mDateButton' and method 'onDateClicked'");
    target.mDateButton = finder.castView(view, R.id.date, "field 'mDateButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          // The view is passed along, and the activity uses its id as the picker's dialog id.
          target.onDateClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.time, "field 'mTimeButton' and method 'onTimeClicked'");
    target.mTimeButton = finder.castView(view, R.id.time, "field 'mTimeButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onTimeClicked();
        }
      });
  }

  /**
   * Called after super.reset, so the base fields are cleared first and then this form's five
   * fields.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.mName = null;
    target.mPhone = null;
    target.mClubView = null;
    target.mDateButton = null;
    target.mTimeButton = null;
  }
}
