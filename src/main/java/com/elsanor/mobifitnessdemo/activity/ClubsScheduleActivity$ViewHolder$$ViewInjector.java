/*
 * Fills a ClubsScheduleActivity.ViewHolder's title and address text views from one row view and
 * nulls both on reset; the holder is a plain class, so there is no parent injector to call first.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class ClubsScheduleActivity$ViewHolder$$ViewInjector<T extends com.elsanor.mobifitnessdemo.activity.ClubsScheduleActivity.ViewHolder>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        // The source is the row view passed to ButterKnife.inject in the holder's constructor, so
        // both IDs must exist in the row layout or binding fails here.
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = finder.castView(view, R.id.title, "field 'title'");
        view = finder.findRequiredView(source, R.id.address, "field 'address'");
        target.address = finder.castView(view, R.id.address, "field 'address'");
    }

    @Override
    public void reset(T target) {
        target.title = null;
        target.address = null;
    }
}
