/*
 * Fragment counterpart of the activity base. It has a presenter created on first use and attached
 * as view from onStart to onStop. Butter Knife binds the view fields in onViewCreated and clears
 * them in onDestroyView. Franchise settings are read from the cache in onCreate and replaced when
 * the presenter reports new ones. Errors and plain messages appear as snackbars on the host
 * activity, and the progress dialog lives in the child fragment manager under a fixed tag.
 */
package com.elsanor.mobifitnessdemo.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.ButterKnife;

import com.elsanor.mobifitnessdemo.dialogs.ProgressDialogFragment;
import com.elsanor.mobifitnessdemo.mvp.Presenter;
import com.elsanor.mobifitnessdemo.mvp.view.core.BlockingView;
import com.elsanor.mobifitnessdemo.mvp.view.core.MvpView;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;
import com.elsanor.mobifitnessdemo.settings.FranchiseSettingsService;
import com.elsanor.mobifitnessdemo.snackbar.Snackbar;
import com.elsanor.mobifitnessdemo.utils.ErrorUtils;
import com.elsanor.mobifitnessdemo.utils.LogHelper;

/**
 * Fragment with a presenter. Views are injected once created and reset when destroyed; the
 * fragment is attached to its presenter from onStart to onStop.
 */
public abstract class BaseMvpFragment<P extends Presenter> extends Fragment implements MvpView, BlockingView {

    private static final String LOADING_DIALOG_TAG = "loading_dialog";

    /**
     * Starts as the cached value from onCreate and may be replaced by onFranchiseSettingsLoaded,
     * so a copy kept elsewhere by a subclass can go stale.
     */
    protected FranchiseSettings mFranchiseSettings;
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the cache so the field is set before the view is built; a later
        // onFranchiseSettingsLoaded overwrites it.
        mFranchiseSettings = FranchiseSettingsService.getInstance().getFranchiseSettingsFromCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding only after the view exists means the injected fields are null before this call,
        // and null again once onDestroyView resets them.
        ButterKnife.inject(this, view);
    }

    @Override
    public void onStart() {
        super.onStart();
        attachToPresenter();
    }

    @Override
    public void onStop() {
        // Detached before super.onStop, the same order the activity base uses.
        getPresenter().detachView();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void showSnackbar(int message) {
        Snackbar.with(getActivity()).message(message).show();
    }

    @Override
    public void onError(Throwable error) {
        LogHelper.printStackTrace(error);
        Snackbar.with(getActivity()).message(ErrorUtils.getErrorMessageText(error)).show();
    }

    @Override
    public void onFranchiseSettingsLoaded(FranchiseSettings settings) {
        mFranchiseSettings = settings;
    }

    @Override
    public void showLoadingDialog(String message) {
        dismissLoadingDialog();
        mLoadingDialog = message == null ? ProgressDialogFragment.newInstance() : ProgressDialogFragment.newInstance(message);
        // The child fragment manager ties the dialog to this fragment, so it is removed with the
        // fragment and never clashes with a dialog that the host activity adds under the same tag.
        getChildFragmentManager().beginTransaction().add(mLoadingDialog, LOADING_DIALOG_TAG).commitAllowingStateLoss();
    }

    @Override
    public void dismissLoadingDialog() {
        // A dialog restored with the fragment state is found by its tag.
        DialogFragment dialog = mLoadingDialog != null ? mLoadingDialog
                : (DialogFragment) getChildFragmentManager().findFragmentByTag(LOADING_DIALOG_TAG);
        mLoadingDialog = null;
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

}
