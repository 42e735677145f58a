/*
 * Prompts for a whole-number amount and reports it to the host activity. createView builds the
 * input field, and a text watcher calls updateButtonState on each edit to enable or disable the
 * positive button and set an error message. The Done key goes through the same button check. The
 * positive path reports only a value that differs from the initial one. Both buttons notify the
 * activity, cast as PromptDialogListener. The nested builder writes the initial value and hint
 * under the keys that createView reads.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;

public class ReplenishmentDialogFragment extends PromptDialogFragment {

    private static final String TAG = "ReplenishmentDialog";

    private TextView comment;

    @Override
    protected View createView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_prompt_replenishment, null);

        comment = (TextView) root.findViewById(R.id.comment);

        editText = (EditText) root.findViewById(R.id.editText);
        // Kept in the inherited field so that onPositiveButtonClicked can tell whether the user
        // changed anything.
        initialValue = getArguments().getString("PARAM_INITIAL_VALUE");
        editText.setText(initialValue);
        editText.setHint(getArguments().getString("PARAM_HINT"));
        editText.setImeActionLabel(null, EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener((v, actionId, event) -> {
            onPositiveButtonClicked();
            return true;
        });

        // Added after setText, so filling in the initial value does not call updateButtonState.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtonState();
            }
        });

        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Done sends only an amount that the positive button would take.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).isEnabled()) {
                onPositiveButtonClicked();
            }
            return true;
        });

        return root;
    }

    @Override
    protected void onPositiveButtonClicked() {
        String value = editText.getText().toString().trim();
        // An unchanged value leaves the dialog open with no callback. For example, if the initial
        // value "500" is submitted as it is, nothing happens.
        if (!TextUtils.equals(initialValue, value)) {
            PromptDialogListener listener = getListener();
            if (listener != null)
                listener.onPromptDialogPositive(getRequestCode(), value, getParams());

            dismiss();
        }
    }

    @Override
    protected PromptDialogListener getListener() {
        // Throws ClassCastException if the host activity does not implement PromptDialogListener.
        // It returns null only while the fragment has no activity.
        return (PromptDialogListener) getActivity();
    }

    @Override
    protected void updateButtonState() {
        String text = editText.getText().toString().trim();
        boolean enabled = false;

        // isDigitsOnly guards parseFloat, so "1,5" or "-3" never reach it and show the too-small
        // message, as empty text does. Examples: "50" shows the too-small message, "1000" enables
        // the button and clears the message, and "600000" shows the too-high message.
        if (!TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text)) {

            float value = Float.parseFloat(text);

            // Accepted amount range: at least 100, below 600000
            enabled = (value >= 100) && (value < 600000);
            if (!enabled) {
                comment.setText(value < 100 ? R.string.replenish_error_too_small : R.string.replenish_error_too_high);
            } else {
                comment.setText(null);
            }
        } else {
            comment.setText(R.string.replenish_error_too_small);
        }
        ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(enabled);
    }

    @Override
    protected void onNegativeButtonClicked() {
        // Dismisses before notifying, while the positive path notifies first.
        dismiss();

        PromptDialogListener listener = getListener();
        if (listener != null)
            listener.onNegativeButtonClicked(getRequestCode(), getParams());
    }


    public static class ReplenishmentDialogBuilder extends BaseDialogBuilder<ReplenishmentDialogBuilder> {

        public ReplenishmentDialogBuilder(Context context) {
            super(context);
        }

        public ReplenishmentDialogBuilder setInitialValue(String initialValue) {
            // These keys must match the literals that createView reads.
            args.putString("PARAM_INITIAL_VALUE", initialValue);
            return this;
        }

        public ReplenishmentDialogBuilder setHint(String hint) {
            args.putString("PARAM_HINT", hint);
            return this;
        }

        public ReplenishmentDialogBuilder setHint(@StringRes int hint) {
            return setHint(context.getString(hint));
        }

        public ReplenishmentDialogFragment build() {
            return build(ReplenishmentDialogFragment.class);
        }
    }
}
