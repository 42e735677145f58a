package com.elsanor.mobifitnessdemo.mvp.view.core;

/**
 * A view that can block its screen with a loading dialog while a request runs.
 */
public interface BlockingView {

    /**
     * A null message shows the default loading text.
     */
    void showLoadingDialog(String message);

    void dismissLoadingDialog();

}
