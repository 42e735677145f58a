/*
 * Base for activities driven by a presenter. The presenter is created on first use and kept for
 * the activity's life; it gets this activity as its view in onStart and loses it in onStop. Errors
 * are logged and shown as a snackbar. A single progress dialog is tracked both by field and by
 * fragment tag, so showing a dialog first removes any earlier one.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.elsanor.mobifitnessdemo.dialogs.ProgressDialogFragment;
import com.elsanor.mobifitnessdemo.mvp.Presenter;
import com.elsanor.mobifitnessdemo.mvp.view.core.BlockingView;
import com.elsanor.mobifitnessdemo.mvp.view.core.MvpView;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.ErrorUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

/**
 * Activity with a presenter. The view is attached from onStart to onStop; actions the presenter
 * runs through runViewAction meanwhile wait for the next attach.
 */
public abstract class BaseMvpActivity<P extends Presenter> extends BaseActivity implements MvpView, BlockingView {

    private static final String LOADING_DIALOG_TAG = "loading_dialog";

    /**
     * Filled by createPresenter on the first getPresenter call and reused afterwards; the field is
     * private, so subclasses reach the presenter only through getPresenter.
     */
    private P mPresenter;
    private DialogFragment mLoadingDialog;

    protected abstract P createPresenter();

    public P getPresenter() {
        if (mPresenter == null) {
            mPresenter = createPresenter();
        }
        return mPresenter;
    }

    /**
     * Safe to call more than once; onStart calls it too.
     */
    @SuppressWarnings("unchecked")
    protected void attachToPresenter() {
        getPresenter().attachView(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        attachToPresenter();
    }

    @Override
    protected void onStop() {
        // The view is detached before the superclass stops, so presenter results that arrive from
        // now on wait for the next onStart.
        getPresenter().detachView();
        super.onStop();
    }

    @Override
    public FragmentActivity getActivity() {
        return this;
    }

    @Override
    public void onError(Throwable error) {
        LogHelper.printStackTrace(error);
        Snackbar.with(this).message(ErrorUtils.getErrorMessageText(error)).show();
    }

    @Override
    public void onFranchiseSettingsLoaded(FranchiseSettings settings) {
        mFranchiseSettings = settings;
    }

    @Override
    public void showLoadingDialog(String message) {
        dismissLoadingDialog();
        // A null message takes the no-argument newInstance rather than passing null through.
        mLoadingDialog = message == null ? ProgressDialogFragment.newInstance() : ProgressDialogFragment.newInstance(message);
        // commitAllowingStateLoss lets the dialog be added even after the activity state is saved,
        // where a plain commit would throw.
        getSupportFragmentManager().beginTransaction().add(mLoadingDialog, LOADING_DIALOG_TAG).commitAllowingStateLoss();
    }

    @Override
    public void dismissLoadingDialog() {
        // A dialog restored with the activity state is found by its tag.
        DialogFragment dialog = mLoadingDialog != null ? mLoadingDialog
                : (DialogFragment) getSupportFragmentManager().findFragmentByTag(LOADING_DIALOG_TAG);
        // The field is cleared before dismissing, so a second call can only find a dialog that the
        // fragment manager still holds under the tag.
        mLoadingDialog = null;
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

}
