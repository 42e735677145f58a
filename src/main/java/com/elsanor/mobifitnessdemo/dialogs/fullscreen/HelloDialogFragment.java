/*
 * Full-screen greeting dialog whose title embeds the app name and whose single Continue button
 * reports the request code to a listener before closing. The view is built in createView and
 * placed in a plain Dialog using the full-screen theme.
 */
package com.elsanor.mobifitnessdemo.dialogs.fullscreen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.dialogs.BaseDialogFragment;

public class HelloDialogFragment extends BaseDialogFragment<HelloDialogFragment.HelloDialogListener> {

	@Override
	protected AlertDialog.Builder newDialogBuilderInstance() {
		return new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog_FullScreen);
	}

	@Override
	protected Class<HelloDialogListener> getListenerClass() {
		return HelloDialogListener.class;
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
		final View view = inflater.inflate(R.layout.dialog_hello, null);
		((TextView) view.findViewById(R.id.hello_title))
				.setText(getString(R.string.hello_dialog_title_template, getString(R.string.app_name)));
		// The listener is optional; a null listener only skips the callback, and the dialog is
		// dismissed either way.
		view.findViewById(R.id.hello_continue).setOnClickListener(v -> {
			final HelloDialogListener listener = getListener();
			if (listener != null) {
				// Passing the request code lets one listener serve several dialogs shown with
				// different codes.
				listener.onHelloDialogContinue(getRequestCode());
			}
			dismiss();
		});
		return view;
	}

	/**
	 * build hands this fragment class to BaseDialogBuilder, which creates the instance.
	 */
	public static class HelloDialogBuilder extends BaseDialogBuilder<HelloDialogBuilder> {

		public HelloDialogBuilder(@NonNull Context context) {
			super(context);
		}

		@NonNull
		public HelloDialogFragment build() {
			return build(HelloDialogFragment.class);
		}

	}

	public interface HelloDialogListener {

		void onHelloDialogContinue(int requestCode);

	}
}
