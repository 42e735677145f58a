package com.elsanor.mobifitnessdemo.mvp;

/**
 * Holds the view while it is attached. The hosting activity or fragment attaches itself when it
 * starts and detaches when it stops.
 */
public class Presenter<V> {

    private V mView;

    public void attachView(V view) {
        if (mView == view) {
            return;
        }
        mView = view;
        onViewAttached();
    }

    public void detachView() {
        if (mView != null) {
            onBeforeViewDetached();
            mView = null;
        }
    }

    public V getView() {
        return mView;
    }

    public boolean isViewAttached() {
        return mView != null;
    }

    protected void onViewAttached() {
    }

    protected void onBeforeViewDetached() {
    }

}
