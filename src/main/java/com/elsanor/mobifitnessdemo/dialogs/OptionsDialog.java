/*
 * Shows a list of strings, on top of the base dialog's title, message and buttons, and reports the
 * tapped row's position to the target fragment or to an activity implementing
 * OptionsDialogListener.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class OptionsDialog extends BaseDialogFragment<OptionsDialog.OptionsDialogListener> {

    private static final String PARAM_ITEMS = "items";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<String> items = getArguments().getStringArrayList(PARAM_ITEMS);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items);
        return buildDialog()
                .setAdapter(adapter, (dialog, which) -> {
                    OptionsDialogListener listener = getListener();
                    if (listener != null) {
                        listener.onOptionSelected(which);
                    }
                })
                .create();
    }

    @Override
    protected Class<OptionsDialogListener> getListenerClass() {
        return OptionsDialogListener.class;
    }

    public interface OptionsDialogListener {
        void onOptionSelected(int position);
    }

    public static class OptionsDialogBuilder extends BaseDialogBuilder<OptionsDialogBuilder> {

        public OptionsDialogBuilder(Context context) {
            super(context);
        }

        public OptionsDialogBuilder setItems(List<String> items) {
            // Copies the list into an ArrayList, because the Bundle stores only that list type.
            args.putStringArrayList(PARAM_ITEMS, new ArrayList<>(items));
            return this;
        }

        public OptionsDialog build() {
            return build(OptionsDialog.class);
        }
    }
}
