/*
 * Password restore screen where the user enters a phone number in a field patterned by the
 * franchise's country. The restore button is enabled only while the phone is filled. A click sends
 * the full number to the presenter, unless the SMS throttle shared with registration blocks it, in
 * which case a toast shows the wait. On success the presenter calls onRestoreSuccess, whose dialog
 * tells the user to wait for an SMS, and its positive button closes the screen.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.dialogs.AlertDialogFragment;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.views.PatternedEditText;

public class RestorePasswordActivity extends BaseMvpActivity<RestorePasswordPresenter>
        implements AlertDialogFragment.AlertDialogListener {

    PatternedEditText mPhoneView;
    Button mRestorePasswordButton;

    @Override
    protected RestorePasswordPresenter createPresenter() {
        return new RestorePasswordPresenter();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState, R.layout.activity_restore_password, NavigationFragment.NavigationItem.NONE, false);

        // The pattern setup matches the registration screen, so the same country rules apply to
        // the entered number.
        mPhoneView.setPattern(mFranchiseSettings.getFranchise().getCountry().getPhonePattern(),
                mFranchiseSettings.getFranchise().getCountry().getFixedPrefixSize());
        mPhoneView.setAlwaysVisibleCharCount(mFranchiseSettings.getFranchise().getCountry().getAlwaysVisibleCharCount());
        initBehaviour();
    }

    private void initBehaviour() {
        // The button state is recomputed on each real text change, and once here so that it starts
        // disabled for an empty field.
        mPhoneView.addRealTextChangedListener(() -> updateButtonState());
        updateButtonState();
    }

    private void updateButtonState() {
        mRestorePasswordButton.setEnabled(mPhoneView.isFilled());
    }

    public void onRestorePasswordClick() {
        // This reuses the registration SMS throttle, so a recent registration request also blocks
        // a restore request.
        if(LoginService.getInstance().canSendRegistrationRequest()) {
            // The full number is the country phone prefix followed by the entered part.
            String phone = mFranchiseSettings.getFranchise().getCountry().getPhonePrefix() + mPhoneView.getRealText();
            getPresenter().restorePassword(phone);
        } else {
            int secondsTillNextSms = LoginService.getInstance().getSecondsTillNextSms();
            String text = getResources().getQuantityString(R.plurals.seconds_till_next_sms,
                    secondsTillNextSms, secondsTillNextSms);
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
    }

    /* package */ void onRestoreSuccess() {
        // The dialog has only a positive button, which closes the screen through
        // onPositiveButtonClicked.
        new AlertDialogFragment.AlertDialogBuilder(this)
                .setMessage(R.string.wait_for_sms)
                .setPositiveButtonText(R.string.ok)
                .build().show(getSupportFragmentManager(), null);
    }

    @Override public void onPositiveButtonClicked(int requestCode, Bundle params) {
        finish();
    }

    /**
     * Required by AlertDialogListener; the dialog shows no negative button.
     */
    @Override public void onNegativeButtonClicked(int requestCode, Bundle params) {
        // intentionally blank
    }
}
