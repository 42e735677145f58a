/*
 * Offers to phone a club for pre-entry to a schedule item and, if requested, shows the rate dialog
 * after it closes. The item-based showDialog checks the franchise settings and the item's
 * pre-entry window before delegating to the phone-based showDialog. That method stores the phone
 * and flag in the arguments through CallForPreEntryDialogBuilder. The call button dismisses the
 * dialog and opens the dialer with that phone. No listener class is given, so clicks are handled
 * only inside this fragment.
 */
package com.elsanor.mobifitnessdemo.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.Utils;

import org.joda.time.DateTime;

public class CallForPreEntryDialog extends BaseDialogFragment {

    private static final String PARAM_PHONE = "PARAM_PHONE";
    private static final String PARAM_SHOW_RATE_DIALOG_ON_DISMISS = "PARAM_SHOW_RATE_DIALOG_ON_DISMISS";

    public static void showDialog(FragmentActivity context, ScheduleItem item, boolean showRateDialogOnDismiss) {
        if (shouldShowDialog(item)) {
            showDialog(context, item.getClub().getPhone(), showRateDialogOnDismiss);
        }
    }

    /**
     * All five conditions must hold, and both time checks are strict. With a window from 10:00 to
     * 12:00, 11:00 passes, while exactly 10:00 and 12:30 fail. If the item is not time-limited,
     * 12:30 passes because the end date is not checked.
     */
    private static boolean shouldShowDialog(ScheduleItem item) {
        DateTime now = new DateTime();
        return FranchiseSettingsService
                .getInstance()
                .getFranchiseSettingsFromCache()
                .getFranchise()
                .isPreEntryEnabled()
                && item.isPreEntry()
                && item.isSubscribed()
                && now.isAfter(item.getPreEntryRealStartDate())
                && (!item.isPreEntryTimeLimited() || now.isBefore(item.getPreEntryRealEndDate()));
    }

    /**
     * The dialog is shown with no fragment tag, and its message uses the club-specific string
     * resource chosen by Config.
     */
    public static void showDialog(FragmentActivity context, String phone, boolean showRateDialogOnDismiss) {
        new CallForPreEntryDialogBuilder(context)
                .setPhone(phone)
                .setShowRateDialogOnDismiss(showRateDialogOnDismiss)
                .setMessage(Config.getClubStringResId(R.string.schedule_pre_entry_call_to_club))
                .setPositiveButtonText(R.string.schedule_pre_entry_call_button)
                .setNegativeButtonText(R.string.cancel)
                .build(CallForPreEntryDialog.class)
                .show(context.getSupportFragmentManager(), null);
    }

    @Override
    protected void onPositiveButtonClicked() {
        super.onPositiveButtonClicked();
        Utils.launchTelephoneActivity(getActivity(), getArguments().getString(PARAM_PHONE));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This runs on every dismissal: call button, cancel, or back. So the rate dialog also
        // follows a call when the flag is set. A dismissal while the screen is torn down, as on a
        // rotation, shows nothing.
        super.onDismiss(dialog);
        if (isResumed() && getArguments().getBoolean(PARAM_SHOW_RATE_DIALOG_ON_DISMISS)) {
            RateDialog.showDialog(getActivity());
        }
    }

    public static class CallForPreEntryDialogBuilder extends BaseDialogBuilder<CallForPreEntryDialogBuilder> {

        public CallForPreEntryDialogBuilder(Context context) {
            super(context);
        }

        /**
         * These setters return this rather than self(), which yields the same type here because
         * the builder's type parameter is this class.
         */
        public CallForPreEntryDialogBuilder setPhone(String phone) {
            args.putString(PARAM_PHONE, phone);
            return this;
        }

        public CallForPreEntryDialogBuilder setShowRateDialogOnDismiss(boolean showRateDialogOnDismiss) {
            args.putBoolean(PARAM_SHOW_RATE_DIALOG_ON_DISMISS, showRateDialogOnDismiss);
            return this;
        }

        public CallForPreEntryDialog build() {
            return build(CallForPreEntryDialog.class);
        }
    }
}
