/*
 * A small builder around the support-library Snackbar. It keeps the activity and the last message
 * set, then posts the message for the long duration.
 */
package com.elsanor.mobifitnessdemo.snackbar;

import android.app.Activity;
import android.support.annotation.StringRes;

/**
 * A short message at the bottom of the screen: Snackbar.with(activity).message(text).show().
 */
public class Snackbar {
    private final Activity mActivity;
    private CharSequence mMessage;

    private Snackbar(Activity activity) {
        mActivity = activity;
    }

    public static Snackbar with(Activity activity) {
        return new Snackbar(activity);
    }

    /**
     * The resource is resolved at once through the activity, not at show time.
     */
    public Snackbar message(@StringRes int messageId) {
        mMessage = mActivity.getString(messageId);
        return this;
    }

    public Snackbar message(String message) {
        mMessage = message;
        return this;
    }

    /**
     * Anchoring to android.R.id.content lets the snackbar attach to any activity layout.
     */
    public void show() {
        android.support.design.widget.Snackbar
                .make(mActivity.findViewById(android.R.id.content), mMessage,
                        android.support.design.widget.Snackbar.LENGTH_LONG)
                .show();
    }
}
