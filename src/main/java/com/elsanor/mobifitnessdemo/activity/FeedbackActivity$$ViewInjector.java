/*
 * Binds the five feedback form views (phone, email, message, image and topic spinner) onto
 * FeedbackActivity after the parent injector's fields, and nulls the same five on reset.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class FeedbackActivity$$ViewInjector<T extends com.elsanor.mobifitnessdemo.activity.FeedbackActivity>
        extends com.elsanor.mobifitnessdemo.activity.BaseActivity$$ViewInjector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // The parent injector runs first, so fields inherited from the base activity are bound
        // before this class's own fields.
        super.inject(finder, target, source);

        View view;
        // findRequiredView fails with the quoted field text if an ID is missing from the layout,
        // and castView fails with the same text if the view found is not of the field's type. A
        // layout change that drops or retypes one of these views therefore fails here rather than
        // later in the activity.
        view = finder.findRequiredView(source, R.id.phone, "field 'mPhoneView'");
        target.mPhoneView = finder.castView(view, R.id.phone, "field 'mPhoneView'");
        view = finder.findRequiredView(source, R.id.email, "field 'mEmailView'");
        target.mEmailView = finder.castView(view, R.id.email, "field 'mEmailView'");
        view = finder.findRequiredView(source, R.id.message, "field 'mMessageView'");
        target.mMessageView = finder.castView(view, R.id.message, "field 'mMessageView'");
        view = finder.findRequiredView(source, R.id.image, "field 'mImageView'");
        target.mImageView = finder.castView(view, R.id.image, "field 'mImageView'");
        view = finder.findRequiredView(source, R.id.spinner, "field 'mSpinner'");
        target.mSpinner = finder.castView(view, R.id.spinner, "field 'mSpinner'");
    }

    @Override
    public void reset(T target) {
        // Reset mirrors inject: the parent's fields are cleared first, then these five, leaving
        // the activity with no references to these views.
        super.reset(target);

        target.mPhoneView = null;
        target.mEmailView = null;
        target.mMessageView = null;
        target.mImageView = null;
        target.mSpinner = null;
    }
}
