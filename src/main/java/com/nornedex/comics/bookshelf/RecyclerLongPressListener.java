/*
 * Turns a long press on a RecyclerView item into a callback with the pressed child view and its
 * layout position. Touch events reach a GestureDetector through onInterceptTouchEvent, before the
 * children see them. The detector's long-press callback then looks up the child under the finger.
 */
package com.nornedex.comics.bookshelf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerLongPressListener implements RecyclerView.OnItemTouchListener {

    private OnItemLongPressListener listener;
    private GestureDetector gestureDetector;

    public interface OnItemLongPressListener {
        void onItemLongPress(View view, int position);
    }

    public RecyclerLongPressListener(Context context, final RecyclerView recyclerView, OnItemLongPressListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // This is null when the press lands between items, and in that case no callback is
                // made.
                View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (view != null && RecyclerLongPressListener.this.listener != null) {
                    RecyclerLongPressListener.this.listener.onItemLongPress(view, recyclerView.getChildLayoutPosition(view));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        // When the detector reports an event as handled, RecyclerView sends the rest of the
        // gesture to onTouchEvent below, which ignores it.
        return gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
