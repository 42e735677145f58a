/*
 * Full-screen confirmation shown after a reservation, with a personalized title and one Continue
 * button. createView pulls the customer and franchise data from the cached account and franchise
 * settings, builds the title from them, and wires Continue to notify the listener with the request
 * code and then dismiss. Both caches must already hold data when the dialog view is created, since
 * every value is read through them without null checks.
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
import com.elsanor.mobifitnessdemo.api.models.Customer;
import com.elsanor.mobifitnessdemo.dialogs.BaseDialogFragment;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.Utils;

public class ReserveConfirmedDialogFragment extends
		BaseDialogFragment<ReserveConfirmedDialogFragment.ReserveConfirmedDialogListener> {

	@Override
	protected AlertDialog.Builder newDialogBuilderInstance() {
		return new AlertDialog.Builder(getActivity(), R.style.AppTheme_AlertDialog_FullScreen);
	}

	@Override
	protected Class<ReserveConfirmedDialogListener> getListenerClass() {
		return ReserveConfirmedDialogListener.class;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity(), R.style.AppTheme_AlertDialog_FullScreen);
		dialog.setContentView(createView());
		return dialog;
	}

	/**
	 * Called from onCreateDialog, so the cached settings are read each time the dialog is
	 * recreated.
	 */
	protected View createView() {
		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View view = inflater.inflate(R.layout.dialog_reserve_confirmed, null);

		// Both objects come from their services' caches; a missing cache entry or customer makes
		// the chained getters below throw NullPointerException.
		final AccountSettings accountSettings = AccountSettingsService.getInstance().getSettingsFromCache();
		final FranchiseSettings franchiseSettings = FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache();
		final Customer.Gender gender = accountSettings.getCustomer().getGender();
		final String userName = accountSettings.getCustomer().getFirstName();
		// This franchise value is what the title shows through Utils.getHours.
		final int reserveCancellation = franchiseSettings.getFranchise().getReserveCancellation();
		// The template takes two values: an appeal built by Utils.getUserAppeal from gender and
		// first name, and the cancellation value formatted by Utils.getHours.
		final String title = getString(R.string.reserve_confirmed_dialog_title_template,
				Utils.getUserAppeal(gender, userName),
				Utils.getHours(getActivity(), reserveCancellation));
		((TextView) view.findViewById(R.id.reserve_confirmed_title)).setText(title);

		// Continue notifies the listener when one exists and always dismisses, so the dialog
		// closes even without a listener.
		view.findViewById(R.id.reserve_confirmed_continue).setOnClickListener(v -> {
			final ReserveConfirmedDialogListener listener = getListener();
			if (listener != null) {
				listener.onReserveConfirmedContinue(getRequestCode());
			}
			dismiss();
		});
		return view;
	}

	/**
	 * build gives BaseDialogBuilder this fragment class to instantiate.
	 */
	public static class ReserveConfirmedDialogBuilder extends BaseDialogBuilder<ReserveConfirmedDialogBuilder> {

		public ReserveConfirmedDialogBuilder(@NonNull Context context) {
			super(context);
		}

		@NonNull
		public ReserveConfirmedDialogFragment build() {
			return build(ReserveConfirmedDialogFragment.class);
		}
	}

	/**
	 * Hosts implement this to learn that the user acknowledged the confirmation; the request code
	 * identifies which showing it was.
	 */
	public interface ReserveConfirmedDialogListener {

		void onReserveConfirmedContinue(int requestCode);

	}
}
