/*
 * Binds the five widgets of one prize row to a ViewHolder and sets them back to null on reset.
 * Each lookup is required: if the row layout lacks any of the ids image, title, points, button or
 * notEnoughPoints, the lookup fails and the quoted field name identifies which one. The ViewHolder
 * constructor runs this before it attaches its listener to button, so that field must already be
 * set.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

public class PrizesActivity$ViewHolder$$ViewInjector<T extends com.elsanor.mobifitnessdemo.activity.PrizesActivity.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, com.elsanor.mobifitnessdemo.R.id.image, "field 'image'");
    target.image = finder.castView(view, com.elsanor.mobifitnessdemo.R.id.image, "field 'image'");
    view = finder.findRequiredView(source, com.elsanor.mobifitnessdemo.R.id.title, "field 'title'");
    target.title = finder.castView(view, com.elsanor.mobifitnessdemo.R.id.title, "field 'title'");
    view = finder.findRequiredView(source, com.elsanor.mobifitnessdemo.R.id.points, "field 'points'");
    target.points = finder.castView(view, com.elsanor.mobifitnessdemo.R.id.points, "field 'points'");
    view = finder.findRequiredView(source, com.elsanor.mobifitnessdemo.R.id.button, "field 'button'");
    target.button = finder.castView(view, com.elsanor.mobifitnessdemo.R.id.button, "field 'button'");
    view = finder.findRequiredView(source, com.elsanor.mobifitnessdemo.R.id.notEnoughPoints, "field 'notEnoughPoints'");
    target.notEnoughPoints = finder.castView(view, com.elsanor.mobifitnessdemo.R.id.notEnoughPoints, "field 'notEnoughPoints'");
  }

  /**
   * Only widget references are cleared; the holder's item field is left as it is.
   */
  @Override public void reset(T target) {
    target.image = null;
    target.title = null;
    target.points = null;
    target.button = null;
    target.notEnoughPoints = null;
  }
}
