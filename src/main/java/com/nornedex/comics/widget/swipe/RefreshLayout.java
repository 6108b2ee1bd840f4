/*
 * Pulls the content down to reveal a header, and starts a refresh when the pull is released far
 * enough. The shared state is offset: touch moves set it directly, moveTo animates it, and
 * onLayout places the header's bottom and the content's top at it, so each change is followed by
 * requestLayout. onInterceptTouchEvent decides when a downward drag begins and onTouchEvent then
 * tracks it, switches the header between pull and release states, and on release either refreshes
 * or springs back. Pulling stays off until touchEnabled is set, since it starts false.
 */
package com.nornedex.comics.widget.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.nornedex.comics.R;

/**
 * Pull-to-refresh around one content view. Its RefreshHeaderView (a child in the layout, or
 * comice_refresh_header when the layout has none) sits above the content and comes into sight as
 * the content is pulled down from its top; let go past the header's height, it refreshes.
 */
public class RefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** Pulling is on only while both are true. */
    public boolean touchEnabled;
    public boolean scrollEnabled = true;

    private RefreshHeaderView header;
    private View content;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    /**
     * Pixels by which both children are pushed down: 0 when closed, the header's measured height
     * when held open on the spinner.
     */
    private int offset;
    private ValueAnimator animator;
    /**
     * How far the finger must move down before the layout takes the gesture, so taps and small
     * jitters stay with the content.
     */
    private final int touchSlop;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every non-header child is assigned to content; with several, the last one wins and the
        // others are neither measured nor laid out here.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeaderView) {
                header = (RefreshHeaderView) child;
            } else {
                content = child;
            }
        }
        if (header == null) {
            // Inflated without attaching, then added at index 0 so it is drawn before, and under,
            // the content.
            header = (RefreshHeaderView) LayoutInflater.from(getContext()).inflate(R.layout.comice_refresh_header, this, false);
            addView(header, 0);
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Opens the header on its spinner, or closes it. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            header.showRefreshing();
            // Before the first measure the header's measured height is 0, so this opens nothing
            // until layout has run.
            moveTo(header.getMeasuredHeight());
        } else {
            moveTo(0);
            header.showPullDown();
        }
    }

    /** Shows the message in the header, then after delayMs sets refreshing as given. */
    public void setMessage(final boolean refreshing, String message, int delayMs) {
        header.showMessage(message);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(refreshing);
            }
        }, delayMs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The header takes the full width and its own natural height; the content fills the layout
        // exactly.
        measureChild(header, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        // With a 150 px header and offset 60, the header spans -90 to 60 and the content starts at
        // 60.
        header.layout(0, offset - header.getMeasuredHeight(), width, offset);
        if (content != null) {
            // The content keeps its full height, so its bottom runs past the layout's edge by
            // offset.
            content.layout(0, offset, width, offset + b - t);
        }
    }

    private boolean canPull() {
        // canScrollVertically(-1) being false means the content is at its top; refreshing blocks a
        // second pull until setRefreshing(false).
        return touchEnabled && scrollEnabled && !refreshing && content != null && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward travel counts; once dragging is true this returns true, and the
                // content loses the rest of the gesture.
                if (canPull() && ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the down event; claiming it only when a pull is
                // possible keeps later events from arriving otherwise.
                return canPull();
            case MotionEvent.ACTION_MOVE:
                // The pull moves half as far as the finger.
                offset = Math.max(0, (int) ((ev.getY() - downY) / 2));
                // Offset counts from downY, so the slop is included: a finger 400 px down gives
                // 200, past a 150 px header, and the header offers release.
                if (offset >= header.getMeasuredHeight()) {
                    header.showRelease();
                } else {
                    header.showPullDown();
                }
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Same threshold as the release state, so the header's prompt matches what happens
                // on lifting the finger.
                if (offset >= header.getMeasuredHeight()) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    moveTo(0);
                }
                return true;
        }
        return false;
    }

    private void moveTo(int target) {
        if (animator != null) {
            // Cancelling first stops an older animation from writing offset at the same time.
            animator.cancel();
        }
        // Starts from the current offset, so it carries on from a drag or an earlier animation
        // without a jump.
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.start();
    }
}
