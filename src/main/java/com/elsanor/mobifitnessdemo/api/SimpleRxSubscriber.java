package com.elsanor.mobifitnessdemo.api;

import com.elsanor.mobifitnessdemo.utils.LogHelper;

import rx.Subscriber;

/**
 * Subscriber that ignores items and completion and only logs errors.
 */
public class SimpleRxSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        LogHelper.printStackTrace(e);
    }

    @Override
    public void onNext(T t) {
    }
}
