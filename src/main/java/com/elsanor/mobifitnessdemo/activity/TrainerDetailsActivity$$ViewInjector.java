/*
 * Binds the trainer screen's photo, post and description views into the activity's fields after
 * the base activity's views, and clears them again on reset.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class TrainerDetailsActivity$$ViewInjector<T extends com.elsanor.mobifitnessdemo.activity.TrainerDetailsActivity> extends com.elsanor.mobifitnessdemo.activity.BaseActivity$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // findRequiredView throws, naming the quoted field, when the layout lacks the id, so all three
    // ids must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.photo, "field 'mPhoto'");
    target.mPhoto = finder.castView(view, R.id.photo, "field 'mPhoto'");
    view = finder.findRequiredView(source, R.id.post, "field 'mPost'");
    target.mPost = finder.castView(view, R.id.post, "field 'mPost'");
    view = finder.findRequiredView(source, R.id.description, "field 'mDescription'");
    target.mDescription = finder.castView(view, R.id.description, "field 'mDescription'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    // super.reset clears the base fields first; nulling these releases the views.
    target.mPhoto = null;
    target.mPost = null;
    target.mDescription = null;
  }
}
