/*
 * Draws a bar under its tabs after the children are drawn, at a point that may lie between two
 * tabs. position and offset together give that point: setIndicatorPosition sets both at once for a
 * pager's scrolling, moveIndicatorTo animates them, and each setter or frame invalidates so
 * dispatchDraw reads the new values. Each call cancels a running animation, so the last caller
 * wins.
 */
package com.nornedex.comics.widget.tablayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs, with the indicator drawn under the tab at the indicator's position: centred
 * under it, indicatorWidth wide, indicatorHeight high, coloured per tab when colours are given.
 */
public class TabSlidingStrip extends LinearLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] indicatorColors;
    private int indicatorWidth;
    private int indicatorHeight;
    /**
     * Index of the tab the bar is at or just past; offset is the fraction of the way toward the
     * next tab.
     */
    private int position;
    private float offset;
    private ValueAnimator animator;

    public TabSlidingStrip(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setIndicatorColors(int[] colors) {
        indicatorColors = colors;
        invalidate();
    }

    public void setIndicatorWidth(int width) {
        indicatorWidth = width;
        invalidate();
    }

    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    public void setIndicatorPosition(int position) {
        setIndicatorPosition(position, 0);
    }

    /** Between tab position and the next one, offset of the way (0 to 1), as the pager scrolls. */
    public void setIndicatorPosition(int position, float offset) {
        if (animator != null) {
            animator.cancel();
        }
        this.position = position;
        this.offset = offset;
        invalidate();
    }

    /** Slides the indicator to the tab. */
    public void moveIndicatorTo(final int target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(position + offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // An animated value of 2.4 gives position 2 and offset 0.4; for non-negative
                // values the cast floors.
                position = (int) value;
                offset = value - position;
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // A position with no tab draws no bar.
        View current = getChildAt(position);
        if (current == null) {
            return;
        }
        float center = (current.getLeft() + current.getRight()) / 2f;
        View next = getChildAt(position + 1);
        if (next != null && offset > 0) {
            // Moves the centre linearly toward the next tab's centre: centres at 100 and 300 with
            // offset 0.4 give 180.
            center += ((next.getLeft() + next.getRight()) / 2f - center) * offset;
        }
        if (indicatorColors != null && indicatorColors.length > 0) {
            // Rounding picks the colour of the nearer tab and wraps when there are more tabs than
            // colours; the chosen colour stays in the paint, replacing the single colour.
            paint.setColor(indicatorColors[Math.round(position + offset) % indicatorColors.length]);
        }
        canvas.drawRect(center - indicatorWidth / 2f, getHeight() - indicatorHeight,
                center + indicatorWidth / 2f, getHeight(), paint);
    }
}
