/*
 * Binds the tutorial layout's views to ScheduleTutorialController's fields and clears them again.
 * inject looks up each id under source as a required view and casts it where the field type needs
 * it. reset nulls the same three fields.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class ScheduleTutorialController$$ViewInjector<T extends ScheduleTutorialController> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.weekView, "field 'weekView'");
    target.weekView = finder.castView(view, R.id.weekView, "field 'weekView'");
    view = finder.findRequiredView(source, R.id.weekViewContainer, "field 'weekViewContainer'");
    // The field is a plain View, so the found view is stored without a cast.
    target.weekViewContainer = view;
    view = finder.findRequiredView(source, R.id.filterText, "field 'filterText'");
    target.filterText = finder.castView(view, R.id.filterText, "field 'filterText'");
  }

  @Override public void reset(T target) {
    target.weekView = null;
    target.weekViewContainer = null;
    target.filterText = null;
  }
}
