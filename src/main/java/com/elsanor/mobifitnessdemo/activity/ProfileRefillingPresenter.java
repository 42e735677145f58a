/*
 * Asks the user to fill in profile fields that the franchise customer scheme requires. loadData
 * builds a view model synchronously from cached account settings and the franchise scheme and
 * keeps it in mData. refillProfile validates submitted values against the model's required fields,
 * then applies them to the customer read from the database and saves. refillProfile reads mData,
 * so loadData must run first.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.content.Context;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.AccountUpdateResponse;
import com.elsanor.mobifitnessdemo.api.models.Customer;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.database.CustomerScheme;
import com.elsanor.mobifitnessdemo.database.FieldCheckResult;
import com.elsanor.mobifitnessdemo.logic.ProfileLogic;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.mvp.view.impl.ProfileRefillingView;
import com.elsanor.mobifitnessdemo.mvp.view.model.ProfileRefillingViewModel;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.utils.info.InfoId;

import java.util.Map;

class ProfileRefillingPresenter extends BlockingPresenter<ProfileRefillingView> {

    /**
     * Null until loadData runs; refillProfile reads its required field list.
     */
    private ProfileRefillingViewModel mData;

    void loadData() {
        // Both reads are synchronous and run on the calling thread; getFieldsForRefilling picks
        // the fields to show from the customer and the scheme.
        AccountSettings settings = AccountSettingsService.getInstance().getSettingsFromDbSync();
        Customer customer = settings.getCustomer();
        CustomerScheme scheme =
                FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache().getFranchise().getCustomerScheme();
        Context context = MobiFitnessApplication.getInstance();
        mData = new ProfileRefillingViewModel(ProfileLogic.getFieldsForRefilling(customer, scheme),
                context.getString(R.string.refilling_profile_message),
                context.getString(R.string.activity_profile_refilling_title),
                context.getString(R.string.refilling_profile_action_commit),
                scheme,
                customer);

        if (isViewAttached()) {
            getView().onDataLoaded(mData);
        }
    }

    void refillProfile(Map<InfoId, String> values) {
        // Clears earlier messages so only the errors from this submission remain visible.
        getView().clearErrors();

        boolean errorFound = false;

        // Only required fields present in values are checked; a required id missing from the map
        // is skipped rather than reported as an error.
        for (InfoId id : mData.getRequiredFieldList()) {
            if (!values.containsKey(id)) {
                continue;
            }

            FieldCheckResult fieldCheckResult = ProfileLogic.checkField(id, values.get(id));
            if (!fieldCheckResult.isSuccess()) {
                // The last argument is true only for the first failing field, because errorFound
                // becomes true right after that call.
                getView().setErrorMessage(ProfileLogic.getLabelForId(id), fieldCheckResult.getMessage(), !errorFound);
                errorFound = true;
            }
        }

        if (!errorFound) {
            // The customer is re-read from the database rather than taken from mData, and the
            // submitted values are applied to that object before saving.
            Customer customer = AccountSettingsService.getInstance().getSettingsFromDbSync().getCustomer();
            ProfileLogic.applyUpdatesToCustomer(customer, values);
            saveData(customer);
        }
    }

    private void saveData(Customer customer) {
        if (!isViewAttached()) {
            return;
        }

        getView().showLoadingDialog(getView().getActivity().getString(R.string.message_please_wait));
        AccountSettingsService.getInstance().updateCustomer(customer).
                subscribe(new SimpleRxSubscriber<AccountUpdateResponse>() {

                    @Override
                    public void onNext(AccountUpdateResponse response) {
                        if (isViewAttached()) {
                            getView().dismissLoadingDialog();
                            // A response with success false dismisses the dialog but shows nothing
                            // else, and the screen stays open.
                            if (response.success) {
                                runViewAction(() -> getView().finishWithSuccess());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On error the dialog is closed and the error is passed to the view, which
                        // stays open so the user can retry.
                        runViewAction(() -> {
                            getView().dismissLoadingDialog();
                            getView().onError(e);
                        });
                    }
                });
    }
}
