/*
 * Wires the click handlers of ShareVideoActivity's five share buttons and its "not now" button to
 * the matching activity methods. The base activity's injector runs first. Each button is looked up
 * with findRequiredView, which is given a description of the bound method to use when the view is
 * missing. Each listener then forwards the click to the target. reset only delegates to the
 * parent, because this injector stores nothing on the target.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elsanor.mobifitnessdemo.R;

public class ShareVideoActivity$$ViewInjector<T extends com.elsanor.mobifitnessdemo.activity.ShareVideoActivity>
        extends com.elsanor.mobifitnessdemo.activity.BaseActivity$$ViewInjector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // Binding the inherited views first means the base activity's views are set before the
        // share buttons are wired.
        super.inject(finder, target, source);

        // One local is reused for every lookup, because each view is only needed long enough to
        // attach its listener.
        View view;
        view = finder.findRequiredView(source, R.id.fb_button, "method 'onFacebookClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onFacebookClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.vk_button, "method 'onVkClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onVkClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.tw_button, "method 'onTwitterClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onTwitterClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.sms_button, "method 'onSmsClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onSmsClick();
                    }
                });
        view = finder.findRequiredView(source, R.id.email_button, "method 'onEmailClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onEmailClick();
                    }
                });
        // onNotNowClick is package-private in the activity, and this call compiles because the
        // injector is in the same package.
        view = finder.findRequiredView(source, R.id.notNowButton, "method 'onNotNowClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.onNotNowClick();
                    }
                });
    }

    /**
     * No view fields are assigned to the target here, so there is nothing extra to clear beyond
     * the parent's reset.
     */
    @Override
    public void reset(T target) {
        super.reset(target);
    }
}
