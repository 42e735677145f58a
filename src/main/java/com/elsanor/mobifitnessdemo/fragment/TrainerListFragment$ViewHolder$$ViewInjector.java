/*
 * inject binds a trainer row's photo, name and post views. All three are required, so building a
 * ViewHolder on a layout missing any of these ids fails. castView gives each view the type of its
 * field, and reset clears all three references.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class TrainerListFragment$ViewHolder$$ViewInjector<T extends TrainerListFragment.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.photo, "field 'mPhoto'");
    target.mPhoto = finder.castView(view, R.id.photo, "field 'mPhoto'");
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.post, "field 'mPost'");
    target.mPost = finder.castView(view, R.id.post, "field 'mPost'");
  }

  @Override public void reset(T target) {
    target.mPhoto = null;
    target.mName = null;
    target.mPost = null;
  }
}
