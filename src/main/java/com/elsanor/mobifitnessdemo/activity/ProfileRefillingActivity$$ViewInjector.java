/*
 * Binds the activity's three views from the inflated layout after the base injector binds its own,
 * and sends confirm-button clicks to onCommit through a debouncing listener; reset clears the same
 * fields after the base reset.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

public class ProfileRefillingActivity$$ViewInjector<T extends ProfileRefillingActivity> extends BaseActivity$$ViewInjector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        // The base class binds the views it declares first, so this subclass only binds the ones
        // the activity adds.
        super.inject(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.infoContainer, "field 'mContentContainer'");
        target.mContentContainer = finder.castView(view, R.id.infoContainer, "field 'mContentContainer'");
        view = finder.findRequiredView(source, R.id.profile_refilling_message, "field 'mMessageTextView'");
        target.mMessageTextView = finder.castView(view, R.id.profile_refilling_message, "field 'mMessageTextView'");
        view = finder.findRequiredView(source, R.id.confirmButton, "field 'mContinueButton' and method 'onCommit'");
        target.mContinueButton = finder.castView(view, R.id.confirmButton, "field 'mContinueButton'");
        // The debouncing listener drops a second click that arrives close behind the first, so one
        // tap commits the form once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View p0
            ) {
                target.onCommit();
            }
        });
    }

    @Override
    public void reset(T target) {
        super.reset(target);

        target.mContentContainer = null;
        target.mMessageTextView = null;
        target.mContinueButton = null;
    }
}
