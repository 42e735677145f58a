/*
 * Full-screen dialog offering two choices, pay now or pay later, and reporting the choice or a
 * cancellation to a listener obtained through BaseDialogFragment. onCreateDialog wraps the view
 * from createView in a plain Dialog with the full-screen theme. Each button notifies the listener
 * and then dismisses, while a back press or other cancel reaches onCancel instead. Because dismiss
 * does not trigger onCancel, a single showing fires at most one of the three callbacks.
 */
package com.elsanor.mobifitnessdemo.dialogs.fullscreen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.dialogs.BaseDialogFragment;

public class CrutchDialogFragment extends BaseDialogFragment<CrutchDialogFragment.CrutchDialogListener> {

	@Override
	protected AlertDialog.Builder newDialogBuilderInstance() {
		// Uses the same full-screen style that onCreateDialog gives to its plain Dialog.
		return new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog_FullScreen);
	}

	@Override
	protected Class<CrutchDialogListener> getListenerClass() {
		return CrutchDialogListener.class;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity(), R.style.AppTheme_AlertDialog_FullScreen);
		dialog.setContentView(createView());
		return dialog;
	}

	protected View createView() {
		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View view = inflater.inflate(R.layout.crutch_dialog_devpark_reserve, null);
		// getListener may return null, so every callback is guarded and the dialog still closes.
		view.findViewById(R.id.crutch_reserve_to_shop).setOnClickListener(v -> {
			final CrutchDialogListener listener = getListener();
			if (listener != null) {
				listener.onCrutchPayNow();
			}
			dismiss();
		});
		view.findViewById(R.id.crutch_reserve_pay_later).setOnClickListener(v -> {
			final CrutchDialogListener listener = getListener();
			if (listener != null) {
				listener.onCrutchPayLater();
			}
			dismiss();
		});
		return view;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		final CrutchDialogListener listener = getListener();
		if (listener != null) {
			listener.onCrutchCancel();
		}
		super.onCancel(dialog);
	}

	public interface CrutchDialogListener {

		void onCrutchPayNow();

		void onCrutchPayLater();

		void onCrutchCancel();
	}

	/**
	 * Configured through BaseDialogBuilder; build passes this class so the base creates the
	 * fragment.
	 */
	public static class CrutchDialogBuilder extends BaseDialogBuilder<CrutchDialogBuilder> {

		public CrutchDialogBuilder(@NonNull Context context) {
			super(context);
		}

		@NonNull
		public CrutchDialogFragment build() {
			return build(CrutchDialogFragment.class);
		}
	}
}
