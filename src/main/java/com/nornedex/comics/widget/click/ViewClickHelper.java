/*
 * Wraps a click listener in a throttled subscription to the view's click stream from ViewClicks.
 */
package com.nornedex.comics.widget.click;

import android.view.View;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * Click listeners that let through one click per interval, against double taps.
 */
public final class ViewClickHelper {

    /**
     * In milliseconds, for the two-argument overload.
     */
    private static final long DEFAULT_INTERVAL = 500;

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        setOnClickListener(view, listener, DEFAULT_INTERVAL);
    }

    /** The first click passes; later ones within intervalMs of it are dropped. */
    public static void setOnClickListener(final View view, final View.OnClickListener listener, long intervalMs) {
        // With 500 ms, taps at 0, 300 and 600 ms give clicks at 0 and 600: the tap at 300 falls in
        // the window opened at 0.
        ViewClicks.clicks(view)
                .throttleFirst(intervalMs, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void v) {
                        // The listener receives the view it was set on.
                        listener.onClick(view);
                    }
                });
    }
}
