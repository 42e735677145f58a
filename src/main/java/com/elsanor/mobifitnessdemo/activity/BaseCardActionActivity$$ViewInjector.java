/*
 * Binds the card-action views to the activity's fields and attaches their click handlers, after
 * the superclass injector has bound the views it declares. Each lookup goes through
 * findRequiredView, which throws when the id is missing from the layout. The description string
 * names the field and method for that error message. The three date buttons share onDateClicked
 * and pass the clicked view so the activity can tell them apart by id. reset clears every field
 * bound here once the superclass has cleared its own.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

public class BaseCardActionActivity$$ViewInjector<T extends BaseCardActionActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // The base activity's views are bound first, so this class only handles the views added by the
    // card-action layout.
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.fromDate, "field 'mFromDateButton' and method 'onDateClicked'");
    target.mFromDateButton = finder.castView(view, R.id.fromDate, "field 'mFromDateButton'");
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap opens one date picker
    // rather than two.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          // The view is forwarded because onDateClicked chooses which date to edit by switching on
          // view.getId().
          target.onDateClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.toDate, "field 'mToDateButton' and method 'onDateClicked'");
    target.mToDateButton = finder.castView(view, R.id.toDate, "field 'mToDateButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onDateClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.phone, "field 'mPhone'");
    target.mPhone = finder.castView(view, R.id.phone, "field 'mPhone'");
    view = finder.findRequiredView(source, R.id.card, "field 'mCard'");
    target.mCard = finder.castView(view, R.id.card, "field 'mCard'");
    view = finder.findRequiredView(source, R.id.date, "field 'mDateButton' and method 'onDateClicked'");
    target.mDateButton = finder.castView(view, R.id.date, "field 'mDateButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onDateClicked(p0);
        }
      });
    // The time button has a single handler with no argument, so the clicked view is not passed on.
    view = finder.findRequiredView(source, R.id.time, "field 'mTimeButton' and method 'onTimeClicked'");
    target.mTimeButton = finder.castView(view, R.id.time, "field 'mTimeButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onTimeClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.userName, "field 'mUserName'");
    target.mUserName = finder.castView(view, R.id.userName, "field 'mUserName'");
    view = finder.findRequiredView(source, R.id.consultantName, "field 'mConsultantName'");
    target.mConsultantName = finder.castView(view, R.id.consultantName, "field 'mConsultantName'");
  }

  /**
   * Each field is nulled so the activity holds no views once the injector is reset.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.mFromDateButton = null;
    target.mToDateButton = null;
    target.mPhone = null;
    target.mCard = null;
    target.mDateButton = null;
    target.mTimeButton = null;
    target.mUserName = null;
    target.mConsultantName = null;
  }
}
