/*
 * Turns an AppBarLayout's scroll offset into three states (expanded at zero, collapsed at the full
 * scroll range, idle in between) and calls onStateChanged only when the state differs from the
 * last one seen.
 */
package com.nornedex.comics.browser.catagolue;

import android.support.design.widget.AppBarLayout;

/**
 * Reports transitions of an AppBarLayout between expanded, collapsed and intermediate states.
 */
public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Starts as IDLE, so offsets between the two ends report nothing until the bar first reaches
     * an end.
     */
    private State currentState = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // AppBarLayout reports offsets as zero or negative while scrolling up, so the magnitude is
        // compared with the scroll range.
        verticalOffset = Math.abs(verticalOffset);
        if (verticalOffset == 0) {
            if (currentState != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED, verticalOffset);
            }
            currentState = State.EXPANDED;
        } else if (verticalOffset >= appBarLayout.getTotalScrollRange()) {
            if (currentState != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED, verticalOffset);
            }
            currentState = State.COLLAPSED;
        } else {
            if (currentState != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE, verticalOffset);
            }
            currentState = State.IDLE;
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state, int verticalOffsets);

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }
}
