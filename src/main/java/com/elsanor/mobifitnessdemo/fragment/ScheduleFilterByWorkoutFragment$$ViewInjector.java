/*
 * Binds the fragment's expandable list: inject looks up the view with id listView in the source,
 * casts it and stores it in mListView, and reset sets that field back to null.
 */
package com.elsanor.mobifitnessdemo.fragment;

import android.view.View;
import android.widget.ExpandableListView;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.R;

public class ScheduleFilterByWorkoutFragment$$ViewInjector<T extends ScheduleFilterByWorkoutFragment> implements ButterKnife.Injector<T> {
    @Override 
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent, and the quoted field name is used in that
        // failure message.
        view = finder.findRequiredView(source, R.id.listView, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.listView, "field 'mListView'");
    }

    @Override 
    public void reset(T target) {
        target.mListView = null;
    }
}
