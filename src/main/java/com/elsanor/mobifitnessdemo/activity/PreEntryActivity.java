package com.elsanor.mobifitnessdemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elsanor.mobifitnessdemo.R;
import com.elsanor.mobifitnessdemo.database.ScheduleItem;
import com.elsanor.mobifitnessdemo.dialogs.fullscreen.CrutchDialogFragment;
import com.elsanor.mobifitnessdemo.fragment.NavigationFragment;
import com.elsanor.mobifitnessdemo.logic.PreEntryLogic;
import com.elsanor.mobifitnessdemo.settings.AccountSettings;
import com.elsanor.mobifitnessdemo.utils.ErrorUtils;
import com.elsanor.mobifitnessdemo.utils.ViewStateSwitcher;

/**
 * Reserves a place in a class; RESULT_OK once reserved. With an integration that takes payment the
 * reservation is made in the shop (with an active service, or after buying one); a Devpark customer
 * whose card is not active chooses between paying now and later; otherwise the class is reserved
 * at once.
 */
public class PreEntryActivity extends BaseMvpActivity<PreEntryPresenter> implements CrutchDialogFragment.CrutchDialogListener {
    private static final String EXTRA_SCHEDULE_ITEM_ID = "schedule_item_id";
    private static final int REQUEST_PURCHASE = 1;

    private ViewStateSwitcher mStateSwitcher;
    private ScheduleItem mItem;

    public static Intent createSimpleIntent(Context context, long scheduleItemId) {
        return new Intent(context, PreEntryActivity.class)
                .putExtra(EXTRA_SCHEDULE_ITEM_ID, scheduleItemId);
    }

    @Override
    protected PreEntryPresenter createPresenter() {
        return new PreEntryPresenter(getIntent().getLongExtra(EXTRA_SCHEDULE_ITEM_ID, 0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_pre_entry, NavigationFragment.NavigationItem.NONE, false);
        setTitle(R.string.pre_entry_title);
        mStateSwitcher = ViewStateSwitcher.createStandardSwitcher(this, R.id.contentContainer, false);
        ViewStateSwitcher.addStandardErrorView(mStateSwitcher, () -> {
            mStateSwitcher.switchToLoading(true);
            getPresenter().loadData();
        });
        getPresenter().loadData();
    }

    void onDataLoaded(ScheduleItem item, AccountSettings settings) {
        mItem = item;
        if (PreEntryLogic.isPreEntryWithPayment(settings)) {
            startPurchase();
        } else if (PreEntryLogic.isDevparkAndNotActive(settings)) {
            new CrutchDialogFragment.CrutchDialogBuilder(this).build().show(getSupportFragmentManager(), null);
        } else {
            getPresenter().reserve(mItem);
        }
    }

    private void startPurchase() {
        startActivityForResult(ShoppingListActivity.getPurchasePreEntryIntent(this, mItem.getClub().getId(),
                mItem.getId(), mItem.getId(), mItem.getTrainer() == null ? null : mItem.getTrainer().getId()),
                REQUEST_PURCHASE);
    }

    void onReserved() {
        setResult(RESULT_OK);
        finish();
    }

    void onReserveFailed(Throwable error) {
        mStateSwitcher.setErrorText(ErrorUtils.getErrorMessageText(error));
        mStateSwitcher.switchToError(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PURCHASE) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onCrutchPayNow() {
        startPurchase();
    }

    @Override
    public void onCrutchPayLater() {
        getPresenter().reserve(mItem);
    }

    @Override
    public void onCrutchCancel() {
        finish();
    }
}
