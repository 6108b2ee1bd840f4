package com.nornedex.comics.widget.click;

import android.view.View;

import rx.Observable;

public final class ViewClicks {

    /**
     * Create an observable which emits on {@code view} click events. The emitted value is
     * unspecified and should only be used as notification.
     * <p>
     * <em>Warning:</em> The created observable keeps a strong reference to {@code view}. Unsubscribe
     * to free this reference.
     * <p>
     * <em>Warning:</em> The created observable uses {@link View#setOnClickListener} to listen to
     * clicks. Only one observable can be used for a view at a time.
     */
    public static Observable<Void> clicks(View view) {
        // Fails fast on a null view before any subscription exists.
        Preconditions.checkNotNull(view, "view == null");
        // Each subscription installs its own click listener, replacing any previous one on the
        // view.
        return Observable.create(new ViewClickOnSubscribe(view));
    }
}
