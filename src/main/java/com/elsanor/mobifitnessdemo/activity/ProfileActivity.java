package com.elsanor.mobifitnessdemo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.models.Customer;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.CustomerScheme;
import com.elsanor.mobifitnessdemo.database.FieldCheckResult;
import com.elsanor.mobifitnessdemo.dialogs.PromptDialogFragment;
import com.elsanor.mobifitnessdemo.dialogs.ReplenishmentDialogFragment;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.logic.ProfileLogic;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.utils.Prefs;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;
import com.elsanor.mobifitnessdemo.utils.ViewUtils;
import com.elsanor.mobifitnessdemo.utils.info.InfoId;
import com.elsanor.mobifitnessdemo.utils.info.InfoViewContainer;
import com.elsanor.mobifitnessdemo.views.AppSpinner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The customer's profile: the scheme's personal fields (saved to the server), the default club,
 * the account balance with its top-up, password change, rating the app and logout.
 */
public class ProfileActivity extends BaseMvpActivity<ProfilePresenter> implements PromptDialogFragment.PromptDialogListener {

    private static final int REQUEST_RENEW_CARD = 57;
    private static final InfoId[] EDITABLE_FIELDS = {InfoId.LAST_NAME, InfoId.FIRST_NAME, InfoId.MIDDLE_NAME, InfoId.EMAIL};

    ViewGroup mInfoContainer;
    TextView mBalanceTitleView;
    TextView mBalanceView;
    View mReplenishButton;

    private final InfoViewContainer mViewHolder = new InfoViewContainer();
    private ViewStateSwitcher mStateSwitcher;
    private AccountSettings mAccountSettings;

    @Override
    protected ProfilePresenter createPresenter() {
        return new ProfilePresenter();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_profile, NavigationFragment.NavigationItem.PROFILE, true);
        mStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.scrollView, false);
    }

    @Override
    protected void loadDataOnResume() {
        getPresenter().loadData();
    }

    void onDataLoaded(AccountSettings settings, List<Club> clubs) {
        mAccountSettings = settings;
        Customer customer = settings.getCustomer();
        CustomerScheme scheme = mFranchiseSettings.getFranchise().getCustomerScheme();
        mInfoContainer.removeAllViews();
        mViewHolder.clear();
        addField(true, InfoId.PHONE, R.string.registration_phone_label, customer.getPhone());
        addField(scheme.isCardEnabled(), InfoId.CARD, R.string.card_number, customer.getCard());
        mViewHolder.applyEnabled(InfoId.PHONE, false).applyEnabled(InfoId.CARD, false);
        addField(scheme.isLastNameEnabled(), InfoId.LAST_NAME, R.string.your_last_name, customer.getLastName());
        addField(scheme.isFirstNameEnabled(), InfoId.FIRST_NAME, R.string.your_first_name, customer.getFirstName());
        addField(scheme.isMiddleNameEnabled(), InfoId.MIDDLE_NAME, R.string.your_middle_name, customer.getMiddleName());
        addField(scheme.isEmailEnabled(), InfoId.EMAIL, R.string.email_hint, customer.getEmail());
        if (clubs.size() > 1) {
            addClubSpinner(clubs);
        }
        mBalanceTitleView.setText(ProfileLogic.getBalanceLabel(settings));
        mBalanceView.setText(ProfileLogic.getBalanceValue(settings));
        mReplenishButton.setVisibility(Config.isBalanceReplenishmentEnabled() ? View.VISIBLE : View.GONE);
        mStateSwitcher.switchToMain(true);
    }

    private void addField(boolean enabled, InfoId id, int labelId, String value) {
        if (enabled) {
            mViewHolder.addView(id, ViewUtils.addLabeledEditText(mInfoContainer, labelId)).applyText(id, value);
        }
    }

    private void addClubSpinner(List<Club> clubs) {
        ViewGroup row = ViewUtils.addLabeledSpinner(mInfoContainer, Config.getClubStringResId(R.string.club));
        AppSpinner spinner = (AppSpinner) row.findViewById(R.id.spinner);
        ViewUtils.setClubs(this, spinner, clubs);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports its first selection, which is the current default.
                if (clubs.get(position).getId() != Prefs.getLong(R.string.pref_default_club_id)) {
                    getPresenter().changeDefaultClub(clubs.get(position).getId());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void onSaveClick() {
        Map<InfoId, String> values = new HashMap<>();
        for (InfoId id : EDITABLE_FIELDS) {
            if (mViewHolder.hasId(id)) {
                values.put(id, mViewHolder.getText(id));
            }
        }
        // The scheme's required fields are those it would ask an empty customer to fill.
        boolean valid = true;
        for (InfoId id : ProfileLogic.getFieldsForRefilling(new Customer(), mFranchiseSettings.getFranchise().getCustomerScheme())) {
            if (values.containsKey(id)) {
                FieldCheckResult check = ProfileLogic.checkField(id, values.get(id));
                mViewHolder.applyError(id, check.isSuccess() ? null : check.getMessage());
                valid &= check.isSuccess();
            }
        }
        if (valid) {
            // The edits go to a fresh copy, so a failed save leaves the stored customer as it was.
            Customer customer = AccountSettingsService.getInstance().getSettingsFromDbSync().getCustomer();
            ProfileLogic.applyUpdatesToCustomer(customer, values);
            getPresenter().saveData(false, mAccountSettings.getCard2(), customer, mAccountSettings.getConsultantName());
        }
    }

    void onProfileUpdated(AccountSettings settings) {
        mAccountSettings = settings;
        showSnackbar(R.string.saved);
    }

    void onSettingUpdateFailed() {
        // The presenter leaves the loading dialog open when the request itself fails.
        dismissLoadingDialog();
        showSnackbar(R.string.profile_save_failed);
    }

    void onDefaultClubChangeFailed() {
        showSnackbar(R.string.profile_club_change_failed);
        getPresenter().loadData();
    }

    public void onReplenishClick() {
        new ReplenishmentDialogFragment.ReplenishmentDialogBuilder(this)
                .setRequestCode(DIALOG_REPLENISH)
                .setMessage(R.string.enter_replenish_amount)
                .setPositiveButtonText(R.string.replenish)
                .setNegativeButtonText(R.string.cancel)
                .build().show(getSupportFragmentManager(), null);
    }

    @Override
    public void onPromptDialogPositive(int requestCode, String value, Bundle params) {
        if (requestCode == DIALOG_REPLENISH) {
            getPresenter().replenishBalance(Float.parseFloat(value));
        }
    }

    void onPurchaseSuccess() {
        getPresenter().loadData();
    }

    public void onRenewCardClick() {
        startActivityForResult(new Intent(this, RenewCardActivity.class), REQUEST_RENEW_CARD);
    }

    public void onChangePasswordClick() {
        startChangePasswordActivity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHANGE_PASSWORD && resultCode == RESULT_OK) {
            showSnackbar(R.string.password_changed);
        } else if (requestCode == REQUEST_RENEW_CARD && resultCode == RESULT_OK) {
            showSnackbar(R.string.renew_card_sent_message);
        }
    }

    public void onRateClick() {
        getPresenter().showRateDialog();
    }

    public void onLogoutClick() {
        getPresenter().logout();
    }

    void onLogoutSuccess() {
        // As the drawer's home item: back to the home screen, closing the screens above it.
        startActivity(new Intent(this, StartActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }
}
