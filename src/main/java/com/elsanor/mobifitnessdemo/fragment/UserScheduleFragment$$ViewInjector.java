/*
 * Binds a UserScheduleFragment's list and add-personal-workout button to its fields, and routes
 * taps on that button to onAddPersonalWorkoutClicked. inject runs once the layout exists. reset
 * nulls both fields so the fragment holds no views after they are torn down.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

public class UserScheduleFragment$$ViewInjector<T extends UserScheduleFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the quoted description if the layout lacks this id, so a
    // renamed id fails here at once.
    view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.addPersonalWorkoutButton, "field 'mAddPersonalWorkoutButton' and method 'onAddPersonalWorkoutClicked'");
    target.mAddPersonalWorkoutButton = finder.castView(view, R.id.addPersonalWorkoutButton, "field 'mAddPersonalWorkoutButton'");
    // The debouncing listener drops a tap that comes right after another, so a double tap starts
    // the add screen only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onAddPersonalWorkoutClicked();
        }
      });
  }

  @Override public void reset(T target) {
    target.mListView = null;
    target.mAddPersonalWorkoutButton = null;
  }
}
