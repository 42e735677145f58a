/*
 * Holds a request-running flag and hint text for the presenter and mirrors them onto the attached
 * view as a loading dialog. The flag outlives detach, so a view attached later is shown the dialog
 * again, and before detach the dialog is dismissed but the flag is kept.
 */
package com.elsanor.mobifitnessdemo.mvp;

import com.elsanor.mobifitnessdemo.mvp.view.core.BlockingView;
import com.elsanor.mobifitnessdemo.mvp.view.core.MvpView;

public class BlockingPresenter<V extends BlockingView & MvpView> extends BaseAppPresenter<V> {

    protected boolean mIsExecutingRequest;
    private String mLoadingMessage;

    public void setExecutingRequest(boolean requestRunning) {
        setExecutingRequest(requestRunning, null);
    }

    protected void setExecutingRequest(boolean requestRunning, String hintMessage) {
        mIsExecutingRequest = requestRunning;
        mLoadingMessage = hintMessage;
        // State is stored even with no view attached, so that onViewAttached can replay it.
        if (isViewAttached()) {
            if (mIsExecutingRequest) {
                getView().showLoadingDialog(mLoadingMessage);
            } else {
                getView().dismissLoadingDialog();
            }
        }
    }

    @Override
    protected void onViewAttached() {
        if (mIsExecutingRequest) {
            getView().showLoadingDialog(mLoadingMessage);
        }
    }

    @Override
    protected void onBeforeViewDetached() {
        if (mIsExecutingRequest) {
            getView().dismissLoadingDialog();
        }
    }

}
