/*
 * Keeps a presenter's reference to its view, set on attach and cleared on detach.
 */
package com.nornedex.comics.ui.base;

/**
 * A presenter holds its view only while the view is attached.
 */
public class BasePresenter<V> {

    protected V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView(V view) {
        // Only the attached view can clear the reference, so a late detach from an old view does
        // not drop a newer one.
        if (this.view == view) {
            this.view = null;
        }
    }

    public void start() {
    }
}
