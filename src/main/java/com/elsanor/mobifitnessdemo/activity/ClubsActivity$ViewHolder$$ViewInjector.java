/*
 * Binds one club row's logo, title and address views into a ClubsActivity.ViewHolder, and nulls
 * all three on reset. The logo is looked up as optional, so a row layout without it still binds.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

// Generated code from Butter Knife. Do not modify!
public class ClubsActivity$ViewHolder$$ViewInjector<T extends com.elsanor.mobifitnessdemo.activity.ClubsActivity.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    // With no required-field description, a missing logo view gives a null logo rather than an
    // error, so holder.logo can be null.
    view = finder.findOptionalView(source, R.id.logo, null);
    target.logo = finder.castView(view, R.id.logo, "field 'logo'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.address = finder.castView(view, R.id.address, "field 'address'");
  }

  @Override public void reset(T target) {
    target.logo = null;
    target.title = null;
    target.address = null;
  }
}
