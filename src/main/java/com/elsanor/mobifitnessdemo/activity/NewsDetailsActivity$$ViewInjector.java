/*
 * Binds the news details screen's views to the activity's fields and clears them again. inject
 * runs the parent binding first, then looks up each required view by its resource id in the source
 * and assigns it to the field. The description string names the field, so findRequiredView can
 * report which binding failed if a view is missing from the layout. reset clears the parent's
 * bindings first, then nulls every field set here, so the activity stops holding on to its views.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class NewsDetailsActivity$$ViewInjector<T extends NewsDetailsActivity> extends com.elsanor.mobifitnessdemo.activity.BaseActivity$$ViewInjector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        super.inject(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.photoContainer, "field 'mPhotoContainer'");
        // The container is stored as a plain View, so unlike the other fields it needs no castView
        // step.
        target.mPhotoContainer = view;
        view = finder.findRequiredView(source, R.id.news_title, "field 'mTitleView'");
        // castView converts the found view to the field's declared type, using the same id and
        // description for its error message.
        target.mTitleView = finder.castView(view, R.id.news_title, "field 'mTitleView'");
        view = finder.findRequiredView(source, R.id.news_body, "field 'mBodyView'");
        target.mBodyView = finder.castView(view, R.id.news_body, "field 'mBodyView'");
        view = finder.findRequiredView(source, R.id.news_photo, "field 'mImageView'");
        target.mImageView = finder.castView(view, R.id.news_photo, "field 'mImageView'");
        view = finder.findRequiredView(source, R.id.shareTitle, "field 'mShareTitle'");
        target.mShareTitle = finder.castView(view, R.id.shareTitle, "field 'mShareTitle'");
        view = finder.findRequiredView(source, R.id.shareDescription, "field 'mShareDescription'");
        target.mShareDescription = finder.castView(view, R.id.shareDescription, "field 'mShareDescription'");
    }

    @Override
    public void reset(T target) {
        super.reset(target);

        target.mPhotoContainer = null;
        target.mTitleView = null;
        target.mBodyView = null;
        target.mImageView = null;
        target.mShareTitle = null;
        target.mShareDescription = null;
    }
}
