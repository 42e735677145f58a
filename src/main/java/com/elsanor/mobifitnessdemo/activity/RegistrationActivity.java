/*
 * Registration screen where the user enters a phone number in a field patterned by the franchise's
 * country, accepts the loyalty rules and may choose a club. The register button is enabled only
 * while the phone is filled and the rules checkbox is checked. On resume the presenter loads the
 * clubs and calls onSettingsLoaded, which swaps the loading state for the content. Register and
 * login both run in sub-activities, and their outcome returns through onActivityResult. That
 * method marks the user as logged in and then either finishes or shows a hello dialog.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.dialogs.fullscreen.HelloDialogFragment;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.views.PatternedEditText;

import java.util.List;

public class RegistrationActivity extends BaseMvpActivity<RegistrationPresenter>
        implements HelloDialogFragment.HelloDialogListener {

    /**
     * onActivityResult accepts this alongside RESULT_OK as success; after a registration it leads
     * to the hello dialog instead of finishing.
     */
    public static final int RESULT_NEED_HELLO = 5;

    /**
     * The two request codes tell onActivityResult whether the login flow or the registration flow
     * returned.
     */
    private static final int REQUEST_LOGIN = 15;
    private static final int REQUEST_REGISTER = 16;

    private ViewStateSwitcher stateSwitcher;
    TextView mClubView;
    PatternedEditText mPhoneView;
    CheckBox mAcceptRulesCheckbox;
    TextView mRulesLink;
    Button mRegisterButton;

    public static Intent getAuthIntent(Context c) {
        return new Intent(c, RegistrationActivity.class);
    }

    @Override
    protected RegistrationPresenter createPresenter() {
        return new RegistrationPresenter();
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // The four-argument base onCreate replaces super.onCreate(Bundle), hence the lint
        // suppression; the fields used right below are expected to be bound by it.
        super.onCreate(savedInstanceState, R.layout.activity_registration, NavigationFragment.NavigationItem.NONE, false);
        mRulesLink.setPaintFlags(mRulesLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The pattern and fixed prefix size come from the franchise's country; getRealText later
        // yields the entered part, to which the country phone prefix is prepended.
        mPhoneView.setPattern(mFranchiseSettings.getFranchise().getCountry().getPhonePattern(),
                mFranchiseSettings.getFranchise().getCountry().getFixedPrefixSize());
        mPhoneView.setAlwaysVisibleCharCount(mFranchiseSettings.getFranchise().getCountry().getAlwaysVisibleCharCount());
        initBehaviour();

        // The content stays in the loading state until onSettingsLoaded switches it to main.
        stateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.contentContainer, true);
        stateSwitcher.switchToLoading(false);
    }

    @Override
    protected void loadDataOnResume() {
        super.loadDataOnResume();
        getPresenter().loadSettings();
    }



    private void initBehaviour() {
        // The button state is recomputed on every real text change and every checkbox toggle, and
        // once here so that it starts correct.
        mPhoneView.addRealTextChangedListener(() -> updateButtonState());
        mAcceptRulesCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> updateButtonState());
        updateButtonState();
    }

    private void updateButtonState() {
        mRegisterButton.setEnabled(mPhoneView.isFilled() && mAcceptRulesCheckbox.isChecked());
    }

    /* package */
    void onSettingsLoaded(List<Club> clubs) {
        // Called by the presenter with the loaded clubs, possibly more than once.
        stateSwitcher.switchToMain(true);
        // With no rules URL there is nothing to accept, so the checkbox is pre-checked and its
        // container hidden, letting the phone alone enable the button.
        if (mFranchiseSettings.getFranchise().getLoyaltyRulesUrl() == null) {
            mAcceptRulesCheckbox.setChecked(true);
            findViewById(R.id.registration_acceptRulesContainer).setVisibility(View.GONE);
        }
        // The club row shows only for two or more clubs; a null list, an empty list or a single
        // club hides both the value and its label.
        if (clubs != null && clubs.size() > 1) {
            mClubView.setText(getDefaultClubLabel(clubs));
            ((TextView) findViewById(R.id.registration_clubLabel)).setText(Config.getClubStringResId(R.string.club));
        } else {
            mClubView.setVisibility(View.GONE);
            findViewById(R.id.registration_clubLabel).setVisibility(View.GONE);
        }
    }

    /**
     * Returns the title of the club whose id equals the stored default club id; for clubs with ids
     * 3 and 7 and a stored 5, no club matches and the label stays empty.
     */
    private String getDefaultClubLabel(List<Club> clubs) {
        long clubId = Prefs.getLong(R.string.pref_default_club_id);

        String label = "";
        for (int i = 0; i < clubs.size(); ++i) {
            if (clubs.get(i).getId() == clubId) {
                label = clubs.get(i).getTitle();
                break;
            }
        }

        return label;
    }

    public void onClubChooseClick() {
        startActivity(ClubsActivity.createIntentForChoice(this));
    }

    public void onRulesLinkClick() {
        startActivity(WebViewActivity
                .createIntent(this, mFranchiseSettings.getFranchise().getLoyaltyRulesUrl()));
    }

    public void onLoginClick() {
        startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes count as success with either result code; any other result, such as a
        // cancel, leaves this screen open and the result unset.
        if ((requestCode == REQUEST_REGISTER || requestCode == REQUEST_LOGIN)
                && (resultCode == RESULT_OK || resultCode == RESULT_NEED_HELLO)) {
            Prefs.putBoolean(R.string.pref_is_logged_in, true);
            setResult(RESULT_OK);
            // Only a registration returning RESULT_NEED_HELLO shows the non-cancelable hello
            // dialog; every other success finishes at once with RESULT_OK already set.
            if (requestCode == REQUEST_REGISTER && resultCode == RESULT_NEED_HELLO) {
                new HelloDialogFragment.HelloDialogBuilder(getActivity())
                        .setRequestCode(DIALOG_HELLO)
                        .setCancelable(false)
                        .build()
                        .show(getSupportFragmentManager(), null);
            } else {
                finish();
            }
        }
    }

    public void onRegisterClick() {
        // When LoginService disallows another SMS, the toast shows the remaining seconds, with the
        // plural form chosen by that count.
        if(LoginService.getInstance().canSendRegistrationRequest()) {
            // For example, prefix "+7" and entered digits "9001112233" send "+79001112233".
            getPresenter().register(mFranchiseSettings.getFranchise().getCountry().getPhonePrefix() + mPhoneView.getRealText());
        } else {
            int secondsTillNextSms = LoginService.getInstance().getSecondsTillNextSms();
            String text = getResources().getQuantityString(R.plurals.seconds_till_next_sms,
                    secondsTillNextSms, secondsTillNextSms);
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
    }

    /* package */
    void onRegistrationSuccess(boolean isIntegrationEnabled, String card,
                               String status) {
        // The same full phone number is passed on, and REQUEST_REGISTER routes the confirmation
        // outcome back to onActivityResult.
        Intent intent = PasswordConfirmationActivity
                .createIntent(this, isIntegrationEnabled, card, status,
                        mFranchiseSettings.getFranchise().getCountry()
                                .getPhonePrefix() + mPhoneView.getRealText());
        startActivityForResult(intent, REQUEST_REGISTER);
    }

    /**
     * Continue opens the shopping list for the stored default club and closes this screen.
     */
    @Override public void onHelloDialogContinue(int requestCode) {
        startActivity(ShoppingListActivity.getBasicIntent(this, Prefs
                .getLong(R.string.pref_default_club_id)));
        finish();
    }
}
