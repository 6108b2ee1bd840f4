/*
 * Static checks that throw on misuse: a call off the main thread, or a null value.
 */
package com.nornedex.comics.widget.click;

import android.os.Looper;

final class Preconditions {

    static void checkUiThread() {
        // A thread with no looper has a null myLooper, which also fails this check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(
                    "Must be called from the main thread. Was: " + Thread.currentThread());
        }
    }

    static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        // Returns the value so the check can sit inside an assignment.
        return value;
    }

    private Preconditions() {
        throw new AssertionError("No instances.");
    }
}
