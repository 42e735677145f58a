/*
 * Turns the base dialog into a confirmation whose positive and negative clicks go to a listener.
 * The listener is either the target fragment or an activity implementing AlertDialogListener, and
 * each callback receives the request code and params bundle stored by AlertDialogBuilder.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class AlertDialogFragment extends BaseDialogFragment<AlertDialogFragment.AlertDialogListener> {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return buildDialog().create();
    }

    @Override
    protected Class<AlertDialogListener> getListenerClass() {
        return AlertDialogListener.class;
    }

    @Override
    protected void onNegativeButtonClicked() {
        // Dismisses before notifying, and skips the callback when no listener is found; the
        // request code and params let one listener tell several dialogs apart.
        dismiss();
        if (getListener() != null) {
            getListener().onNegativeButtonClicked(getRequestCode(), getParams());
        }
    }

    @Override
    protected void onPositiveButtonClicked() {
        dismiss();
        if (getListener() != null) {
            getListener().onPositiveButtonClicked(getRequestCode(), getParams());
        }
    }

    public interface AlertDialogListener {
        void onPositiveButtonClicked(int requestCode, Bundle params);
        void onNegativeButtonClicked(int requestCode, Bundle params);
    }

    public static class AlertDialogBuilder extends BaseDialogBuilder<AlertDialogBuilder> {
        public AlertDialogBuilder(Context context) {
            super(context);
        }

        public AlertDialogFragment build() {
            return build(AlertDialogFragment.class);
        }
    }
}
