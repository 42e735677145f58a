/*
 * Drives the shop screen of ShoppingListActivity: it loads nomenclature lists, starts purchases,
 * debits from the account balance, tops up the balance and books reservations, each through a
 * service call whose result reaches the view only while it is still attached. initPurchase either
 * stops to ask the user about paying from the balance or goes on to justPurchase. justPurchase and
 * replenishBalance both hand the server's purchase details to the shared
 * PurchaseDetailsSubscriber, which opens the payment dialog and reports the outcome in a snackbar.
 * createReserve sets the executing-request flag from BlockingPresenter, and that flag is cleared
 * by its own subscriber and by PurchaseDetailsSubscriber on either outcome.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.util.Pair;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.api.ApiUtils;
import com.elsanor.mobifitnessdemo.api.SimpleRxSubscriber;
import com.elsanor.mobifitnessdemo.api.services.ClubService;
import com.elsanor.mobifitnessdemo.api.services.PurchaseService;
import com.elsanor.mobifitnessdemo.api.services.ScheduleService;
import com.elsanor.mobifitnessdemo.application.Config;
import com.elsanor.mobifitnessdemo.database.ActiveService;
import com.elsanor.mobifitnessdemo.database.Nomenclature;
import com.elsanor.mobifitnessdemo.database.PurchaseDetails;
import com.elsanor.mobifitnessdemo.database.Sku;
import com.elsanor.mobifitnessdemo.logic.IntegrationLogic;
import com.elsanor.mobifitnessdemo.mvp.BlockingPresenter;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.settings.AccountSettingsService;
import com.elsanor.mobifitnessdemo.utils.LogHelper;
import com.elsanor.mobifitnessdemo.utils.Prefs;

import java.util.List;

import ru.norroren.sdk.payment.NorrorenSdkManager;

public class ShoppingListPresenter extends BlockingPresenter<ShoppingListActivity> {

	/**
	 * There is no onError override here, so a failed load is never reported to the view by this
	 * method.
	 */
	public void loadData(long clubId) {
		PurchaseService.getInstance().getNomenclatures(clubId).subscribe(new SimpleRxSubscriber<List<Nomenclature>>() {
			@Override
			public void onNext(List<Nomenclature> nomenclatures) {
				if (isViewAttached()) {
					getView().onDataLoaded(nomenclatures);
				}
			}
		});
	}

	public void initPurchase(long clubId, Sku sku) {
		if (isViewAttached()) {
			getView().showLoadingDialog(getView().getString(R.string.message_please_wait));
			// Paying from the balance is offered only when replenishment is enabled in Config and
			// the cached default club has integration enabled; otherwise the purchase goes
			// straight to the payment flow.
			if (Config.isBalanceReplenishmentEnabled() && IntegrationLogic.isIntegrationEnabled(ClubService.getInstance().getDefaultClubFromCache())) {
				AccountSettingsService.getInstance().getAccountSettings().subscribe(new SimpleRxSubscriber<AccountSettings>() {
					@Override
					public void onNext(AccountSettings result) {
						super.onNext(result);
						if (isViewAttached()) {
							// A balance equal to the price counts as enough: with a balance of 500
							// and a price of 500 the user is asked, while 499 goes on to
							// justPurchase. The loading dialog is dismissed before the question is
							// shown.
							if (result.getCustomer().getAccountBalance() >= sku.getPrice()) {
								getView().dismissLoadingDialog();
								getView().askIfCanDebitFromBalance(sku);
							} else {
								justPurchase(clubId, sku);
							}
						}
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);
						if (isViewAttached()) {
							getView().dismissLoadingDialog();
						}
					}
				});
			} else {
				justPurchase(clubId, sku);
			}
		}
	}

	public void debit(String externalId, float amount) {
		// Shows its own wait message. The Boolean from the service decides between onDebitSuccess
		// and the failure snackbar, and an error ends the same way as false.
		getView().showLoadingDialog(getView().getString(R.string.message_debit_wait));
		PurchaseService.getInstance().debit(externalId, amount).subscribe(new SimpleRxSubscriber<Boolean>() {
			@Override
			public void onNext(Boolean success) {
				if (isViewAttached()) {
					getView().dismissLoadingDialog();
					if (success) {
						getView().onDebitSuccess();
					} else {
						getView().showSnackbar(R.string.purchase_snackbar_failure);
					}
				}
			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				if (isViewAttached()) {
					getView().dismissLoadingDialog();
					getView().showSnackbar(R.string.purchase_snackbar_failure);
				}
			}
		});
	}

	/**
	 * Shows no dialog itself; the purchase details are handled by PurchaseDetailsSubscriber.
	 */
	public void justPurchase(long clubId, Sku sku) {
		PurchaseService.getInstance().purchase(clubId, sku).subscribe(new PurchaseDetailsSubscriber());
	}

	public void replenishBalance(Float value) {
		if (isViewAttached()) {
			getView().showLoadingDialog(getView().getString(R.string.message_please_wait));
			// Tops up the default club id stored in preferences, passing 0 as the second argument
			// and the amount as the third.
			PurchaseService.getInstance().purchase(Prefs.getLong(R.string.pref_default_club_id), 0, value)
					.subscribe(new PurchaseDetailsSubscriber() {
						@Override
						public void onNext(PurchaseDetails purchaseDetails) {
							// sum is expected in minor currency units
							purchaseDetails.setSum(value * 100.0F);
							// Runs after the sum has been overwritten, so the dialog uses value
							// times 100 whatever sum the server returned; a value of 12.5 gives
							// 1250.
							super.onNext(purchaseDetails);
						}
					});
		}
	}

	public void preparePreEntryPurchase(long activityId, long clubId) {
		// zipInPair pairs both requests, and the view gets the active services and the
		// nomenclatures for the activity together in one call.
		ApiUtils.zipInPair(PurchaseService.getInstance().getActiveServicesForActivity(activityId),
				PurchaseService.getInstance().getNomenclaturesForActivity(clubId, activityId))
				.subscribe(new SimpleRxSubscriber<Pair<List<ActiveService>, List<Nomenclature>>>() {
					@Override
					public void onNext(Pair<List<ActiveService>, List<Nomenclature>> item) {
						if (isViewAttached()) {
							getView().onPreEntryPurchaseLoaded(item.first, item.second);
						}
					}
				});
	}

	public void createReserve(long scheduleItemId, String serviceExternalId) {
		// Marks a request as in progress until the subscriber clears it on success, on a false
		// result or on error.
		setExecutingRequest(true);
		ScheduleService.getInstance().createReserve(scheduleItemId, serviceExternalId).subscribe(
				new SimpleRxSubscriber<Boolean>() {
					@Override
					public void onNext(Boolean success) {
						setExecutingRequest(false);
						// A false result clears the flag but leaves the view untouched.
						if (isViewAttached() && success) {
							getView().onCreateReserveFinished();
						}
					}

					@Override
					public void onError(Throwable e) {
						super.onError(e);
						setExecutingRequest(false);
					}
				});
	}

	/**
	 * Shared by justPurchase and replenishBalance: it clears the executing flag on both outcomes
	 * and turns the purchase details into the payment dialog.
	 */
	private class PurchaseDetailsSubscriber extends SimpleRxSubscriber<PurchaseDetails> {
		@Override
		public void onError(Throwable e) {
			super.onError(e);
			setExecutingRequest(false);
		}

		@Override
		public void onNext(PurchaseDetails purchaseDetails) {
			setExecutingRequest(false);
			try {
				// The current view hosts the dialog. Its callbacks turn success into
				// onPurchaseFinished plus the success snackbar, and failure into the failure
				// snackbar.
				PurchaseService.getInstance().createNorrorenDialog(purchaseDetails, getView(), new
						NorrorenSdkManager.ResultCallbackDelegate() {
					@Override
					public void onSuccess() {
						if (isViewAttached()) {
							getView().onPurchaseFinished();
							getView().showSnackbar(R.string.purchase_snackbar_success);
						}
					}

					@Override
					public void onFailure() {
						if (isViewAttached()) {
							getView().showSnackbar(R.string.purchase_snackbar_failure);
						}
					}
				});
			} catch (Exception e) {
				// Any exception while building the dialog ends in the failure snackbar.
				LogHelper.printStackTrace(e);
				if (isViewAttached()) {
					getView().showSnackbar(R.string.purchase_snackbar_failure);
				}
			}
		}
	}
}
