/*
 * Contract a view offers presenters: its host Activity, a snackbar from a string resource, error
 * reporting and a callback for loaded franchise settings.
 */
package com.elsanor.mobifitnessdemo.mvp.view.core;

import android.app.Activity;
import android.support.annotation.StringRes;

import com.elsanor.mobifitnessdemo.settings.FranchiseSettings;

public interface MvpView {

    Activity getActivity();

    void showSnackbar(@StringRes int message);

    void onError(Throwable error);

    void onFranchiseSettingsLoaded(FranchiseSettings settings);

}
