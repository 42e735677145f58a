/*
 * Drives the profile screen: loading clubs with account settings, saving profile data, changing
 * the default club, logging out and topping up the balance. Each action makes one service call and
 * subscribes to its result. Callbacks check isViewAttached or go through runViewAction because
 * results can arrive after the view has detached. replenishBalance hands its purchase result to
 * PurchaseDetailsSubscriber, which closes the loading dialog and opens the Norroren payment dialog
 * whose callbacks report the outcome.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiUtils;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.models.AccountUpdateResponse;
import com.elsanor.mobifitnessdemo.api.models.Customer;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.LoginService;
import com.elsanor.mobifitnessdemo.api.services.PurchaseService;
import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;
import com.elsanor.mobifitnessdemo.database.Club;
import com.elsanor.mobifitnessdemo.database.PurchaseDetails;
import com.elsanor.mobifitnessdemo.dialogs.RateDialog;
import com.elsanor.mobifitnessdemo.mvp.BaseAppPresenter;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.util.List;

import ru.norroren.sdk.payment.NorrorenSdkManager;

/**
 * Presenter for the profile screen. It loads clubs and account settings, saves profile data,
 * changes the default club, logs out and tops up the balance through the Norroren payment dialog.
 */
public class ProfilePresenter extends BaseAppPresenter<ProfileActivity> {

    public void loadData() {
        // Zips the two streams so the view receives clubs and settings together; item.first is the
        // club list and item.second the settings, which onDataLoaded takes in the opposite order.
        ApiUtils.zipInPair(
                ClubService.getInstance().getClubs(),
                AccountSettingsService.getInstance().getAccountSettings())
                .subscribe(new PresenterRxObserver<Pair<List<Club>, AccountSettings>>() {
            @Override
            public void onNext(Pair<List<Club>, AccountSettings> item) {
                // The subscription outlives the call, so the view may already be gone when the
                // pair arrives.
                if (isViewAttached()) {
                    getView().onDataLoaded(item.second, item.first);
                }
            }
        });
    }

    /**
     * When shouldLogout is true, a successful save is followed by a logout and only
     * onLogoutSuccess reaches the view; otherwise the view gets onProfileUpdated with
     * response.updated. A response with success false and an error both end in
     * onSettingUpdateFailed.
     */
    void saveData(final boolean shouldLogout, String card2, final Customer customer, String consultantName) {
        if (!isViewAttached()) {
            return;
        }

        // The dialog is shown before the request and dismissed in onNext once a response arrives.
        getView().showLoadingDialog(getView().getActivity().getString(R.string.message_please_wait));
        AccountSettingsService.getInstance().setProfileData(card2, customer, consultantName).
                subscribe(new SimpleRxSubscriber<AccountUpdateResponse>() {

                    @Override
                    public void onNext(AccountUpdateResponse response) {
                        if (isViewAttached()) {
                            getView().dismissLoadingDialog();
                            if (response.success) {
                                if (shouldLogout) {
                                    // The logout result value is not inspected here; completion of
                                    // the stream alone triggers onLogoutSuccess.
                                    LoginService.getInstance().logout().
                                            subscribe(new PresenterRxObserver() {
                                                @Override
                                                public void onCompleted() {
                                                    runViewAction(() -> getView().onLogoutSuccess());
                                                }
                                            });
                                } else {
                                    runViewAction(() -> getView().onProfileUpdated(response.updated));
                                }
                            } else {
                                runViewAction(() -> getView().onSettingUpdateFailed());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base handler runs first, then the view receives both the raw error
                        // and the settings-update failure.
                        super.onError(e);
                        runViewAction(() -> {
                            getView().onError(e);
                            getView().onSettingUpdateFailed();
                        });
                    }
                });
    }

    /**
     * Only failure is reported back: the view hears nothing on success and gets
     * onDefaultClubChangeFailed on error.
     */
    public void changeDefaultClub(long newDefaultClubId) {
        ClubService.getInstance().setDefaultClub(newDefaultClubId)
                .subscribe(new PresenterRxObserver() {
                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        runViewAction(() ->
                                getView().onDefaultClubChangeFailed());
                    }
                });
    }

    public void showRateDialog() {
        runViewAction(() -> RateDialog.showDialog(getView().getActivity()));
    }

    /**
     * The Boolean from logout decides the outcome: true leads to onLogoutSuccess, while false or
     * an error leads to a retry snackbar through onLogoutFailure, with the loading dialog
     * dismissed in both cases.
     */
    public void logout() {
        getView().showLoadingDialog(getView().getActivity().getString(R.string.message_please_wait));
        LoginService.getInstance().logout()
                .subscribe(new PresenterRxObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean success) {
                        super.onNext(success);
                        if (isViewAttached()) {
                            getView().dismissLoadingDialog();
                            if (success) {
                                getView().onLogoutSuccess();
                            } else {
                                onLogoutFailure();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (isViewAttached()) {
                            getView().dismissLoadingDialog();
                            onLogoutFailure();
                        }
                    }
                });
    }

    /**
     * Called from asynchronous callbacks, so it checks attachment again before touching the view.
     */
    private void onLogoutFailure() {
        if (isViewAttached()) {
            getView().showSnackbar(R.string.message_default_error_retry);
        }
    }

    /**
     * Buys for the club id stored under pref_default_club_id, then multiplies the entered value by
     * 100 into the details' sum, so an entry of 12.5 becomes a sum of 1250.
     */
    public void replenishBalance(final float value) {
        if (isViewAttached()) {
            getView().showLoadingDialog(getView().getActivity().getString(R.string.message_please_wait));
            PurchaseService.getInstance().purchase(Prefs.getLong(R.string.pref_default_club_id),
                    0L, value)
                    .subscribe(new PurchaseDetailsSubscriber() {
                        @Override
                        public void onNext(PurchaseDetails purchaseDetails) {
                            // The sum is set before delegating so the payment dialog opened by the
                            // shared handler sees the adjusted amount.
                            purchaseDetails.setSum(value * 100);
                            super.onNext(purchaseDetails);
                        }
                    });
        }
    }

    /**
     * Shared purchase handling dismisses the loading dialog and then opens the Norroren dialog for
     * the returned details.
     */
    private class PurchaseDetailsSubscriber extends SimpleRxSubscriber<PurchaseDetails> {

        /**
         * Without this dismissal a failed purchase request would leave the loading dialog on
         * screen.
         */
        @Override
        public void onError(Throwable e) {
            super.onError(e);
            if (isViewAttached()) {
                getView().dismissLoadingDialog();
            }
        }

        @Override
        public void onNext(PurchaseDetails purchaseDetails) {
            if (!isViewAttached()) {
                return;
            }

            // Any exception while building or showing the payment dialog is logged and turned into
            // a failure snackbar instead of reaching the subscriber.
            try {
                getView().dismissLoadingDialog();
                PurchaseService.getInstance()
                        .createNorrorenDialog(purchaseDetails, getView().getActivity(), new NorrorenSdkManager.ResultCallbackDelegate() {
                            @Override
                            public void onSuccess() {
                                // The payment result can arrive after the activity is gone, so it
                                // falls back to a Toast on the application context.
                                if (isViewAttached()) {
                                    getView().onPurchaseSuccess();
                                    getView().showSnackbar(R.string.purchase_snackbar_success);
                                } else {
                                    Toast.makeText(MobiFitnessApplication.getInstance(), R.string.purchase_snackbar_success, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure() {
                                if (isViewAttached()) {
                                    getView().showSnackbar(R.string.purchase_snackbar_failure);
                                } else {
                                    Toast.makeText(MobiFitnessApplication.getInstance(), R.string.purchase_snackbar_failure, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            } catch (Exception e) {
                LogHelper.printStackTrace(e);
                if (isViewAttached()) {
                    getView().showSnackbar(R.string.purchase_snackbar_failure);
                }
            }
        }
    }

    // Valid numbers are "PF" or "PFVIP" followed by at least one digit.
    public boolean isCard2Valid(String card2) {
        // card2 must be non-null because startsWith is called on it. Traces: "PF123" leaves "123",
        // which is all digits, so true; "PFVIP7" leaves "VIP7", which fails the digit test, then
        // "7", so true; "PF" and "PFVIP" leave empty remainders, which the isEmpty checks reject
        // even though "[0-9]*" matches empty.
        boolean ret = false;
        if (card2.startsWith("PF")) {
            String subNumber = card2.substring(2);
            if (!TextUtils.isEmpty(subNumber) && subNumber.matches("[0-9]*")) {
                ret = true;
            } else if (subNumber.startsWith("VIP")) {
                subNumber = subNumber.substring(3);
                if (!TextUtils.isEmpty(subNumber) && subNumber.matches("[0-9]*")) {
                    ret = true;
                }
            }
        }
        return ret;
    }
}
