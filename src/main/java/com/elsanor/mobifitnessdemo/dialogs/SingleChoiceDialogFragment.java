/*
 * Shows a list of strings with one item pre-checked and reports the tapped position to the host
 * activity. newInstance packs the request id, a copy of the items and the selected index into the
 * arguments, and onCreateDialog reads them back. A tap sends the id and position to the activity
 * through OnSingleChoiceDialogResultListener and then dismisses the dialog. Cancel dismisses it
 * without a callback.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceDialogFragment extends StyledAlertDialogFragment {

    private static final String PARAM_DIALOG_ID = "PARAM_DIALOG_ID";
    private static final String PARAM_ITEMS = "PARAM_ITEMS";
    private static final String PARAM_SELECTED_ITEM = "PARAM_SELECTED_ITEM";

    public static SingleChoiceDialogFragment newInstance(int requestId, List<String> items, int selectedItem) {
        Bundle args = new Bundle();
        args.putInt(PARAM_DIALOG_ID, requestId);
        // Copies the items into an ArrayList because putStringArrayList takes only that list type.
        args.putStringArrayList(PARAM_ITEMS, new ArrayList<>(items));
        args.putInt(PARAM_SELECTED_ITEM, selectedItem);

        SingleChoiceDialogFragment dialog = new SingleChoiceDialogFragment();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final ArrayList<String> items = this.getArguments().getStringArrayList(PARAM_ITEMS);
        // Passed as the checked item, where -1 checks none.
        int selectedItem = this.getArguments().getInt(PARAM_SELECTED_ITEM);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.single_choice_dialog_item, items);
        builder.setSingleChoiceItems(adapter,
                selectedItem,
                (dialog, pos) -> {
                    LogHelper.i("-tag-", "clicked " + pos);
                    // The host activity must implement this interface, or the cast throws
                    // ClassCastException.
                    SingleChoiceDialogFragment.OnSingleChoiceDialogResultListener listener =
                            (SingleChoiceDialogFragment.OnSingleChoiceDialogResultListener) getActivity();
                    // The request id lets one activity tell several of these dialogs apart, and
                    // pos is the index into items.
                    listener.onSingleChoiceDialogResult(getArguments().getInt(PARAM_DIALOG_ID), pos);
                    dismiss();
                });

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dismiss());

        return builder.create();
    }


    public interface OnSingleChoiceDialogResultListener {

        void onSingleChoiceDialogResult(int dialogId, int selectedItem);

    }

}
