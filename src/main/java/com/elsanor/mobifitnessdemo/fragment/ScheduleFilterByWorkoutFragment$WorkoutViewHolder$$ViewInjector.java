/*
 * Binds one workout row's views to its holder: the color strip is stored as a plain View, the
 * check view is cast to CheckedTextView, and reset sets both fields to null.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;
import android.widget.CheckedTextView;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class ScheduleFilterByWorkoutFragment$WorkoutViewHolder$$ViewInjector<T extends ScheduleFilterByWorkoutFragment.WorkoutViewHolder> implements ButterKnife.Injector<T> {
    @Override 
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.colorLine, "field 'colorLine'");
        // colorLine needs no cast because the holder declares it as View; only its background
        // color and visibility are changed later.
        target.colorLine = view;
        view = finder.findRequiredView(source, R.id.checkView, "field 'checkView'");
        target.checkView = finder.castView(view, R.id.checkView, "field 'checkView'");
    }

    @Override 
    public void reset(T target) {
        target.colorLine = null;
        target.checkView = null;
    }
}
