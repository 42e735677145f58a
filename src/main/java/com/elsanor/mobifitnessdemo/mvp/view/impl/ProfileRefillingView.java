/*
 * Callbacks a profile-filling screen must provide: it receives loaded data, field errors keyed by
 * InfoId, date-picking requests, commit and success, and inherits the loading dialog and base
 * view.
 */
package com.elsanor.mobifitnessdemo.mvp.view.impl;

import com.elsanor.mobifitnessdemo.mvp.view.core.BlockingView;
import com.elsanor.mobifitnessdemo.mvp.view.core.MvpView;
import com.elsanor.mobifitnessdemo.mvp.view.model.ProfileRefillingViewModel;
import com.elsanor.mobifitnessdemo.utils.info.InfoId;

public interface ProfileRefillingView extends MvpView, BlockingView {

    void onDataLoaded(ProfileRefillingViewModel data);

    void clearErrors();

    void setErrorMessage(InfoId id, String message, boolean needFocus);

    void onCommit();

    void finishWithSuccess();

    void onPickDateClick(int dialogId);

}
