/*
 * Binds ChangePasswordActivity's three password fields and its commit button by id on top of the
 * base bindings, and routes commit clicks to onCommitClick; reset clears the four fields after the
 * base reset.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

public class ChangePasswordActivity$$ViewInjector<T extends com.elsanor.mobifitnessdemo.activity.ChangePasswordActivity> extends BaseActivity$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.change_pass_old, "field 'mOldPassView'");
    target.mOldPassView = finder.castView(view, R.id.change_pass_old, "field 'mOldPassView'");

    view = finder.findRequiredView(source, R.id.change_pass_new, "field 'mNewPassView'");
    target.mNewPassView = finder.castView(view, R.id.change_pass_new, "field 'mNewPassView'");

    view = finder.findRequiredView(source, R.id.change_pass_confirm, "field 'mConfirmPassView'");
    target.mConfirmPassView = finder.castView(view, R.id.change_pass_confirm, "field 'mConfirmPassView'");

    // The description string names both the field and the method, and it appears in the error
    // thrown when the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.change_pass_action_commit, "field 'mCommitButton' and method 'onCommitClick'");
    target.mCommitButton = finder.castView(view, R.id.change_pass_action_commit, "field 'mCommitButton'");
    // DebouncingOnClickListener drops a repeated click that arrives before the previous one has
    // been processed, so a double tap does not start two password changes.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onCommitClick();
      }
    });
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.mOldPassView = null;
    target.mNewPassView = null;
    target.mConfirmPassView = null;
    target.mCommitButton = null;
  }
}
