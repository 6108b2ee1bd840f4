/*
 * Callback interface that reports a single int position to its implementer.
 */
package com.nornedex.comics.widget.listener;

public interface PositionListener {
    void onPosition(int position);
}
