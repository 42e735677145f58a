/*
 * Recolors the buttons of an AlertDialog hosted by this fragment with the accent color from Prefs,
 * doing it once on the first onResume, when the dialog is already shown.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.elsanor.mobifitnessdemo.utils.Prefs;

public class StyledAlertDialogFragment extends DialogFragment {
	
	private boolean styled;
	
	@Override
	public void onResume() {
		super.onResume();
		// The flag is set before the type check, so later resumes never restyle, even when the
		// dialog is not an AlertDialog.
		if (!styled) {
			styled = true;
			if (getDialog() instanceof AlertDialog) {
				AlertDialog dialog = (AlertDialog) getDialog();
				styleButton(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
				styleButton(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
				styleButton(dialog.getButton(AlertDialog.BUTTON_NEUTRAL));
			}
		}
	}
	
	private void styleButton(Button button) {
		// getButton returns null for a button the dialog was not given.
		if (button != null) {
			button.setTextColor(Prefs.getColorSettings().getAccentColor());
		}
	}

}
