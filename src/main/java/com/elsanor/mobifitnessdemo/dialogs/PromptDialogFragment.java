package com.elsanor.mobifitnessdemo.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

/**
 * Dialog with a text field. Subclasses build the field in createView and check its value in
 * updateButtonState; the positive button does not close the dialog by itself.
 */
public abstract class PromptDialogFragment extends BaseDialogFragment<PromptDialogFragment.PromptDialogListener> {

    protected EditText editText;
    protected String initialValue;

    public interface PromptDialogListener {
        void onPromptDialogPositive(int requestCode, String value, Bundle params);

        void onNegativeButtonClicked(int requestCode, Bundle params);
    }

    protected abstract View createView();

    protected void updateButtonState() {
    }

    @Override
    protected Class<PromptDialogListener> getListenerClass() {
        return PromptDialogListener.class;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = buildDialog().setView(createView()).create();
        dialog.setOnShowListener(d -> {
            // Replaces the builder's listener, which would dismiss before the value is checked.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> onPositiveButtonClicked());
            updateButtonState();
        });
        return dialog;
    }

}
