/*
 * Shows a date picker dialog that reports the chosen date to the hosting activity, tagged with the
 * caller's dialog id. The factories put the id, an optional title and the start date in the
 * arguments. onCreateDialog inflates the picker and seeds it with that date, and onClick reads the
 * date back when Save is pressed. Months are 1-based in the arguments and the callback, while
 * DatePicker uses 0-based months.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.elsanor.mobifitnessdemo.R;

import junit.framework.Assert;

public class DatePickerDialogFragment extends StyledAlertDialogFragment implements DialogInterface.OnClickListener {

    public interface OnDatePickerResultListener {
        void onDatePickerResult(int dialogId, int year, int month, int dayOfMonth);
    }

    private static final String PARAM_DIALOG_ID = "PARAM_DIALOG_ID";
    private static final String PARAM_TITLE = "PARAM_TITLE";
    private static final String PARAM_YEAR = "PARAM_YEAR";
    private static final String PARAM_MONTH = "PARAM_MONTH";
    private static final String PARAM_DAY_OF_MONTH = "PARAM_DAY_OF_MONTH";

    /**
     * Set in onCreateDialog and read in onClick, so it holds a value only once the dialog has been
     * built.
     */
    private DatePicker datePicker;

    public static DatePickerDialogFragment newInstance(int dialogId, int year, int month, int dayOfMonth) {
        Bundle args = new Bundle();
        args.putInt(PARAM_DIALOG_ID, dialogId);
        args.putInt(PARAM_YEAR, year);
        args.putInt(PARAM_MONTH, month);
        args.putInt(PARAM_DAY_OF_MONTH, dayOfMonth);
        DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    public static DatePickerDialogFragment newInstance(int dialogId, String title, int year, int monthOfYear, int dayOfMonth) {
        Bundle args = new Bundle();
        args.putInt(PARAM_DIALOG_ID, dialogId);
        args.putString(PARAM_TITLE, title);
        args.putInt(PARAM_YEAR, year);
        args.putInt(PARAM_MONTH, monthOfYear);
        args.putInt(PARAM_DAY_OF_MONTH, dayOfMonth);
        DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflating with the builder's context gives the picker the dialog's theme; there is no
        // parent view yet, so null is passed.
        View parentView = LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_date_picker, null);
        datePicker = (DatePicker) parentView.findViewById(R.id.datePicker);

        // Only the second factory stores a title, so dialogs from the first have none.
        if (getArguments().containsKey(PARAM_TITLE)) {
            builder.setTitle(getArguments().getString(PARAM_TITLE));
        }

        // Converts to 0-based months: month 3 in the arguments becomes 2 for the picker.
        datePicker.updateDate(
                getArguments().getInt(PARAM_YEAR),
                getArguments().getInt(PARAM_MONTH) - 1,
                getArguments().getInt(PARAM_DAY_OF_MONTH));

        builder.setView(parentView)
                .setPositiveButton(R.string.save, this)
                .setNegativeButton(R.string.cancel, this);

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only Save reports; Cancel needs no handling here. The hosting activity must implement
        // OnDatePickerResultListener or the cast throws. The month is converted back, so picker
        // month 2 is reported as 3.
        if (which == AlertDialog.BUTTON_POSITIVE) {
            OnDatePickerResultListener listener = (OnDatePickerResultListener) getActivity();
            Assert.assertNotNull(listener);
            listener.onDatePickerResult(
                    getArguments().getInt(PARAM_DIALOG_ID),
                    datePicker.getYear(),
                    datePicker.getMonth() + 1,
                    datePicker.getDayOfMonth());
        }
    }
}
