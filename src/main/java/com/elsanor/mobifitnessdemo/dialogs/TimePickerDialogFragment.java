/*
 * Shows a time picker inside a styled AlertDialog and reports the chosen hour and minute to the
 * host activity. newInstance packs a caller id and the start time into the arguments,
 * onCreateDialog builds the picker from them, and onClick reads the picker back on Save.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.elsanor.mobifitnessdemo.R;

import junit.framework.Assert;

public class TimePickerDialogFragment extends StyledAlertDialogFragment implements DialogInterface.OnClickListener {

	private static final String PARAM_DIALOG_ID = "PARAM_DIALOG_ID";
	private static final String PARAM_HOUR = "PARAM_HOUR";
	private static final String PARAM_MINUTE = "PARAM_MINUTE";

	private TimePicker timePicker;

	@NonNull
	public static TimePickerDialogFragment newInstance(int dialogId, int hour, int minute) {
		final Bundle args = new Bundle();
		args.putInt(PARAM_DIALOG_ID, dialogId);
		args.putInt(PARAM_HOUR, hour);
		args.putInt(PARAM_MINUTE, minute);
		final TimePickerDialogFragment fragment = new TimePickerDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final LayoutInflater inflater = LayoutInflater.from(builder.getContext());
		final View view = inflater.inflate(R.layout.dialog_time_picker, null);
		// The picker is kept in a field because onClick reads the chosen time from it later.
		timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		// Follows the device's 12/24-hour setting.
		timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
		timePicker.setCurrentHour(getArguments().getInt(PARAM_HOUR));
		timePicker.setCurrentMinute(getArguments().getInt(PARAM_MINUTE));
		builder.setView(view)
			   .setPositiveButton(R.string.save, this)
			   .setNegativeButton(R.string.cancel, this);
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only Save is handled; Cancel just lets the dialog close without notifying anyone.
		switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// The host activity must implement OnTimePickerResultListener, or this cast throws
				// ClassCastException.
				final OnTimePickerResultListener listener = (OnTimePickerResultListener) getActivity();
				Assert.assertNotNull(listener);
				// The dialog id from newInstance is returned so one activity can tell several
				// pickers apart, e.g. start time as id 1 and end time as id 2.
				listener.onTimePickerResult(getArguments().getInt(PARAM_DIALOG_ID),
						timePicker.getCurrentHour(), timePicker.getCurrentMinute());
				break;
		}
	}

	public interface OnTimePickerResultListener {

		void onTimePickerResult(int pickerDialogId, int hour, int minute);

	}
}
