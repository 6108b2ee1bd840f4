/*
 * Displays the bitmap under CropHighlightView boxes and keeps each box aligned with the image as
 * it is laid out, zoomed or panned, by copying or applying the image matrix to every highlight's
 * matrix and recomputing its layout. Touches go to the box hit on ACTION_DOWN: moves feed
 * handleMotion with the finger delta, and lifting after a resize zooms toward the box. After every
 * lift and every unzoomed move the image is recentred. onDraw paints all boxes over the image, and
 * the public highlights list is shared with CropActivity, which reads its first entry.
 */
package com.jalmelio.photopickerlib.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class CropImageView extends ImageViewTouchBase {

    /**
     * Read and cleared directly by CropActivity; ACTION_UP and ACTION_MOVE measure only the first
     * entry.
     */
    public ArrayList<CropHighlightView> highlights = new ArrayList<CropHighlightView>();
    public Context context;

    /**
     * Copied into the first highlight's fixedRatio on each move, and it also blocks the animated
     * zoom in zoomToHighlight.
     */
    public boolean lockAspect;
    /**
     * Highlight chosen on ACTION_DOWN and cleared on ACTION_UP.
     */
    public CropHighlightView focusedHighlight = null;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Software rendering is forced only on API 11 through 15, from Honeycomb up to but not
        // including Jelly Bean.
        if (!isJellyBeanOrLater() && isHoneycombOrLater()) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The changed flag is always passed to the base class as false.
        super.onLayout(false, left, top, right, bottom);
        if (displayedBitmap != null) {
            // Remembered for the vertical bounds in constrainToHighlight.
            layoutTop = top;
            for (CropHighlightView hv : highlights) {
                // Each box's matrix is replaced by the current image matrix, then its rectangles
                // are recomputed.
                hv.matrix.set(getImageMatrix());
                hv.computeLayout();
            }
        }
    }


    /**
     * is Android Versions Honeycomb or later
     */
    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * is Android Versions JellyBean or later
     */
    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    @Override
    protected void zoomTo(float scale, float centerX, float centerY) {
        super.zoomTo(scale, centerX, centerY);
        // After a zoom each box takes a full copy of the new image matrix.
        for (CropHighlightView hv : highlights) {
            hv.matrix.set(getImageMatrix());
            hv.computeLayout();
        }
    }

    @Override
    protected void postTranslate(float distanceX, float distanceY) {
        super.postTranslate(distanceX, distanceY);
        for (int i = 0; i < highlights.size(); i++) {
            CropHighlightView hv = highlights.get(i);
            // Pans apply the same translation to each box's matrix instead of copying, so the
            // boxes move in step with the image.
            hv.matrix.postTranslate(distanceX, distanceY);
            hv.computeLayout();
        }
    }


    /**
     * Hit code from ACTION_DOWN, passed to handleMotion for the rest of the gesture.
     */
    int touchHandle;

    float lastTouchX;
    float lastTouchY;
    /**
     * Size of a highlight's normRect at ACTION_DOWN, compared on move and up to tell a resize from
     * a move.
     */
    private int touchWidth;
    private int touchHeight;
    private int layoutTop;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            //finger down
            case MotionEvent.ACTION_DOWN:
                for (int i = 0; i < highlights.size(); i++) {
                    CropHighlightView hv = highlights.get(i);

                    // These are overwritten for each highlight tried, so they end up holding the
                    // size of the hit one, or of the last one if none is hit.
                    touchWidth = (int) (hv.normRect.right - hv.normRect.left);
                    touchHeight = (int) (hv.normRect.bottom - hv.normRect.top);
                    int edge = hv.getHit(event.getX(), event.getY());
                    // The first highlight whose hit code isn't 1 takes focus; code 32 selects Move
                    // mode and any other code selects Grow.
                    if (edge != 1) {
                        touchHandle = edge;
                        focusedHighlight = hv;
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                        focusedHighlight.setMode(edge == 32 ? CropHighlightView.ModifyMode.Move : CropHighlightView.ModifyMode.Grow);
                        break;
                    }
                }
                break;
            //finger up
            case MotionEvent.ACTION_UP:
                try {
                    CropHighlightView hv = highlights.get(0);
                    // Size change of the first highlight since ACTION_DOWN, truncated to whole
                    // pixels.
                    int currentWidth = (int) (hv.normRect.right - hv.normRect.left - touchWidth);
                    int currentHeight = (int) (hv.normRect.bottom - hv.normRect.top - touchHeight);
                    // Zoom happens only when both width and height changed, meaning a resize
                    // rather than a plain move, and only then is the mode reset to None.
                    if (focusedHighlight != null && currentWidth != 0 && currentHeight != 0) {
                        zoomToHighlight(focusedHighlight);
                        focusedHighlight.setMode(CropHighlightView.ModifyMode.None);
                    }
                    // Focus is dropped on each lift, but an exception such as get(0) on an empty
                    // list is swallowed and skips this reset.
                    focusedHighlight = null;
                } catch (Exception e) {
                }
                break;
            //finger move
            case MotionEvent.ACTION_MOVE:
                try {
                    CropHighlightView hv = highlights.get(0);
                    int currentWidth = (int) (hv.normRect.right - hv.normRect.left - touchWidth);
                    int currentHeight = (int) (hv.normRect.bottom - hv.normRect.top - touchHeight);
                    hv.getHit(event.getX(), event.getY());
                    // && binds tighter than ||, so this runs when a box is focused or when both
                    // sides of the first box changed.
                    if (focusedHighlight != null || currentWidth != 0 && currentHeight != 0) {
                        if (lockAspect) {
                            hv.fixedRatio = true;
                        } else {
                            hv.fixedRatio = false;
                        }
                        // The delta since the previous event is passed, then the last position is
                        // updated so deltas don't accumulate.
                        focusedHighlight.handleMotion(touchHandle, event.getX() - lastTouchX, event.getY() - lastTouchY);
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                        // With the size unchanged on both axes the gesture is a move, so the view
                        // pans to keep the box on screen.
                        if (currentWidth == 0 && currentHeight == 0) {
                            constrainToHighlight(focusedHighlight);
                        }


                    }
                } catch (Exception e) {
                }
                break;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // Every lift recentres the image.
                center(true, true);
                break;
            case MotionEvent.ACTION_MOVE:
                // when not zoomed, keep the image centered
                if (getScale() == 1F) {
                    center(true, true);
                }
                break;
        }
        // All events are consumed, so the view receives the whole gesture.
        return true;
    }

    /**
     * Pans the image so drawRect lies within the view's edges, with layoutTop subtracted
     * vertically; left and top overflow win over right and bottom. With view edges 0 and 1080 and
     * a box from -50 to 900, panDeltaX1 is 50 and panDeltaX2 is 0, so it pans by +50.
     */
    void constrainToHighlight(CropHighlightView hv) {
        Rect r = hv.drawRect;
        int panDeltaX1 = Math.max(0, getLeft() - r.left);
        int panDeltaX2 = Math.min(0, getRight() - r.right);
        int panDeltaY1 = Math.max(0, getTop() - r.top - layoutTop);
        int panDeltaY2 = Math.min(0, getBottom() - r.bottom - layoutTop);
        int panDeltaX = panDeltaX1 != 0 ? panDeltaX1 : panDeltaX2;
        int panDeltaY = panDeltaY1 != 0 ? panDeltaY1 : panDeltaY2;
        if (panDeltaX != 0 || panDeltaY != 0) {
            panBy(panDeltaX, panDeltaY);
        }
    }

    /**
     * Zooms so the box fills 60% of the view on its tighter axis, never below scale 1. For a
     * 1000×1600 view, a 500×400 box and scale 1: min(1.2, 2.4) gives 1.2.
     */
    private void zoomToHighlight(CropHighlightView hv) {
        Rect r = hv.drawRect;
        float width = r.width();
        float height = r.height();
        float newZoom = Math.max(1f, Math.min(getWidth() / width * .6F, getHeight() / height * .6F) * getScale());
        // The box centre is mapped from image to view coordinates to serve as the zoom focus.
        float[] coordinates = new float[]{hv.normRect.centerX(), hv.normRect.centerY()};
        getImageMatrix().mapPoints(coordinates);
        // Only when both imageRect sides exceed 300 and the aspect isn't locked does it animate
        // and unlock the ratio; otherwise it locks the ratio without zooming.
        if (hv.imageRect.right - hv.imageRect.left > 300F && hv.imageRect.bottom - hv.imageRect.top > 300F && !lockAspect) {
            zoomToAnimated(newZoom, coordinates[0], coordinates[1], 300F);
            hv.fixedRatio = false;
        } else {
            hv.fixedRatio = true;
        }
        constrainToHighlight(hv);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Errors while drawing a highlight are swallowed, and the image drawn by super.onDraw
        // still shows.
        try {
            for (int i = 0; i < highlights.size(); i++) {
                highlights.get(i).draw(canvas);
            }
        } catch (Exception e) {
        }
    }

    public void addHighlight(CropHighlightView hv) {
        highlights.add(hv);
        invalidate();
    }

    public void removeHighlight(CropHighlightView hv) {
        // invalidate runs even when the box isn't in the list.
        if (highlights.contains(hv)) {
            highlights.remove(hv);
        }
        invalidate();
    }
}
