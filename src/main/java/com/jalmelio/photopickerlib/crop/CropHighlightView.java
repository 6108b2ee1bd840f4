/*
 * Draws and edits a crop rectangle laid over an image view. The rectangle is kept in image
 * coordinates as normRect, and computeDisplayRect maps it through the stored matrix into drawRect
 * in view pixels. draw dims everything outside drawRect, strokes its border and paints a circle at
 * each corner. getHit turns a touch point into edge bit flags, and handleMotion uses those flags
 * to choose between moveBy and growBy. Both methods convert screen deltas into image units, keep
 * the rectangle inside imageRect and invalidate the view. setup must run before draw, getHit or
 * handleMotion, because matrix, normRect and imageRect stay null until then.
 */
package com.jalmelio.photopickerlib.crop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region.Op;
import android.view.View;

import com.jalmelio.photopickerlib.R;

/**
 * Highlight crop cutting area
 *
 */
public class CropHighlightView {

    /**
     * Host view that supplies resources, the drawing bounds and invalidation.
     */
    View view;

    /**
     * Changed only through setMode or reset by setup; draw paints the handles for every value.
     */
    private ModifyMode mode = ModifyMode.None;

    enum ModifyMode {
        None, Move, Grow
    }

    /**
     * Image bounds in image coordinates; moveBy and growBy keep normRect inside them.
     */
    RectF imageRect;

    /**
     * Crop rectangle in image coordinates; setup keeps the caller's own RectF object, so moveBy
     * and growBy change that object in place.
     */
    RectF normRect;
    /**
     * Paint for draw cut area border and scrim about it
     */
    private final Paint outsidePaint = new Paint();
    private final Paint borderPaint = new Paint();

    /**
     * Width divided by height of normRect as it was at setup; used to tie dx and dy together when
     * resizing.
     */
    private float aspectRatio;
    /**
     * normRect mapped to view pixels; it is refreshed by setup, computeLayout, moveBy and growBy.
     */
    Rect drawRect;
    /**
     * drawRect widened by handleSize on every side by draw so it covers the corner circles; moveBy
     * adds it to its repaint area so the old handles get erased.
     */
    Rect invalidRect;
    boolean visible;
    Matrix matrix;
    boolean fixedRatio = false;

    /**
     * Drag corner radius, for expand the effective area
     */
    private int handleSize = 0;

    /**
     * Paint for the corner handle circles
     */
    private Paint circlePaint;

    protected boolean circle;

    /**
     * handleSize is a dimension resource in pixels, used both as the circle radius and as the
     * margin of invalidRect.
     */
    public CropHighlightView(View ctx) {
        view = ctx;
        handleSize = (int) view.getResources().getDimension(
                R.dimen.t_gallery_picture_dimen);
    }

    private void initHandlePaint() {
        circlePaint = new Paint();
        circlePaint.setStyle(Style.FILL_AND_STROKE);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setAntiAlias(true);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Order matters: the canvas is clipped to everything outside drawRect, the scrim is filled,
     * and restore removes the clip so the border and handles are not clipped away.
     */
    protected void draw(Canvas canvas) {
        canvas.save();
        Path clipPath = new Path();
        Rect r = new Rect();
        // r is the whole drawing area of the view, so the scrim covers all of it except the crop
        // rectangle.
        view.getDrawingRect(r);

        clipPath.addRect(new RectF(drawRect), Direction.CW);
        borderPaint.setColor(0xFFffffff);

        // draw scrim
        canvas.clipPath(clipPath, Op.DIFFERENCE);
        canvas.drawRect(r, outsidePaint);
        canvas.restore();
        canvas.drawPath(clipPath, borderPaint);

        // The test covers all three ModifyMode values, so the handles are drawn on every call.
        if (mode == ModifyMode.Grow || mode == ModifyMode.None || mode ==
                ModifyMode.Move) {
            int left = drawRect.left;
            int top = drawRect.top;
            int right = drawRect.right;
            int bottom = drawRect.bottom;

            invalidRect = new Rect(left - handleSize, top - handleSize,
                    right + handleSize, bottom + handleSize);
            canvas.drawCircle(left, top, handleSize, circlePaint);
            canvas.drawCircle(right, top, handleSize, circlePaint);
            canvas.drawCircle(left, bottom, handleSize, circlePaint);
            canvas.drawCircle(right, bottom, handleSize, circlePaint);
        }
    }

    public void setMode(ModifyMode mode) {
        // The view is invalidated only when the mode actually changes.
        if (mode != this.mode) {
            this.mode = mode;
            view.invalidate();
        }
    }

    /**
     * Determine which edges of the cutting area the user pressed
     */
    public int getHit(float x, float y) {
        // The result is a set of bit flags: 2 left, 4 right, 8 top, 16 bottom, 32 inside, and 1
        // alone when nothing matched. With drawRect (100,100,300,300), (105,200) gives 3,
        // (105,105) gives 3|8=11, and (200,200) gives 32.
        Rect r = computeDisplayRect();

        // Tolerance in view pixels on either side of an edge.
        final float hysteresis = 20F;
        int retval = 1;

        // Check whether the pressed point lies within the vertical and horizontal bands of the cutting area
        boolean verticalCheck = (y >= r.top - hysteresis) && (y < r.bottom +
                hysteresis);
        boolean horizontalCheck = (x >= r.left - hysteresis) && (x < r.right +
                hysteresis);

        // Left and right edges
        if ((Math.abs(r.left - x) < hysteresis) && verticalCheck) {
            retval = 1 | 2;
        }

        if ((Math.abs(r.right - x) < hysteresis) && verticalCheck) {
            retval |= 4;
        }

        // Top and bottom edges
        if ((Math.abs(r.top - y) < hysteresis) && horizontalCheck) {
            retval |= 8;
        }

        if ((Math.abs(r.bottom - y) < hysteresis) && horizontalCheck) {
            retval |= 16;
        }

        // Central, the inside of the cutting area
        if (retval == 1 && r.contains((int) x, (int) y)) {
            retval = 32;
        }

        return retval;
    }

    /**
     * Move or resize the cutting area according to the touched edges
     */
    void handleMotion(int edge, float dx, float dy) {
        // Edge 1, a miss, does nothing; 32 moves the rectangle; any other code resizes it. Deltas
        // are scaled from view pixels to image units, so with normRect 400 wide shown 200 wide, dx
        // 10 becomes 20.
        Rect r = computeDisplayRect();
        if (edge == 1) {

        } else if (edge == 32) {
            dx = dx * (normRect.width() / r.width());
            dy = dy * (normRect.height() / r.height());
            moveBy(dx, dy);
        } else {
            // Drag corners
            if ((edge & 6) == 0) {
                dx = dy * aspectRatio;
            } else {
                dy = dx / aspectRatio;
            }
            dx = dx * (normRect.width() / r.width());
            dy = dy * (normRect.height() / r.height());
            // Zoom in zoom out
            if ((edge & 2) == 0 && (edge & 8) == 0 || (edge & 2) == 0
                    && (edge & 16) == 0 && (edge & 4) != 0) {
                growBy(dx, dy);
            } else {
                growBy(-dx, -dy);
            }
        }
    }

    /**
     * Drag
     */
    void moveBy(float dx, float dy) {
        // The old screen rectangle is kept so that both the old and the new areas are repainted.
        Rect invalRect = new Rect(drawRect);
        normRect.offset(dx, dy);

        // Surface verification to prevent the cutting area out of the canvas
        normRect.offset(Math.max(0, imageRect.left - normRect.left), Math
                .max(0, imageRect.top - normRect.top));

        normRect.offset(Math.min(0, imageRect.right - normRect.right), Math
                .min(0, imageRect.bottom - normRect.bottom));

        drawRect = computeDisplayRect();
        invalRect.union(drawRect);
        invalRect.union(invalidRect);
        // Grows the repaint area by 10 pixels on each side.
        invalRect.inset(-10, -10);
        view.invalidate(invalRect);
    }

    /**
     * Zoom in zoom out
     */
    void growBy(float dx, float dy) {
        // With a fixed ratio, the other delta is recomputed so that width over height stays at
        // aspectRatio.
        if (fixedRatio) {
            if (dx != 0) {
                dy = dx / aspectRatio;
            } else if (dy != 0) {
                dx = dy * aspectRatio;
            }
        }
        RectF r = new RectF(normRect);

        // Any growth that would reach the full image width or height is ignored, and the whole
        // call returns unchanged.
        if (r.width() + 2 * dx >= imageRect.width()) {
            return;
        }
        if (r.height() + 2 * dy >= imageRect.height()) {
            return;
        }
        if (dx > 0F && r.width() + 2 * dx > imageRect.width()) {
            dx = (imageRect.width() - r.width()) / 2F;
            if (fixedRatio) {
                dy = dx / aspectRatio;
            }
        }
        if (dy > 0F && r.height() + 2 * dy > imageRect.height()) {
            dy = (imageRect.height() - r.height()) / 2F;
            if (fixedRatio) {
                dx = dy * aspectRatio;
            }
        }
        // A negative inset grows each side by dx and dy, so the width grows by 2*dx.
        r.inset(-dx, -dy);

        // Minimum width in image units. For circle it is 100 when half the image width exceeds
        // 100, otherwise a third of the width; e.g. a 600-wide image gives 100 and a 150-wide
        // image gives 50.
        float widthCap = 25F;
        if (circle && (((imageRect.right - imageRect.left) / 2f) > 100f)) {
            widthCap = 100f;
        } else if (circle) {
            widthCap = (imageRect.right - imageRect.left) / 3f;
        }
        // Widens the rectangle symmetrically back to the minimum; the minimum height follows the
        // ratio when it is fixed.
        if (r.width() < widthCap) {
            r.inset(-(widthCap - r.width()) / 2F, 0F);
        }
        float heightCap = fixedRatio ? (widthCap / aspectRatio) : widthCap;
        if (r.height() < heightCap) {
            r.inset(0F, -(heightCap - r.height()) / 2F);
        }

        // Surface verification to prevent the cutting area out of the canvas
        if (r.left < imageRect.left) {
            r.offset(imageRect.left - r.left, 0F);
        } else if (r.right > imageRect.right) {
            r.offset(-(r.right - imageRect.right), 0.0F);
        }
        if (r.top < imageRect.top) {
            r.offset(0F, imageRect.top - r.top);
        } else if (r.bottom > imageRect.bottom) {
            r.offset(0F, -(r.bottom - imageRect.bottom));
        }

        if (r.top < 0) {
            float top = r.top;
            r.top = r.bottom;
            r.bottom = -top;
        }
        normRect.set(r);

        // Refreshes drawRect and repaints the whole view.
        drawRect = computeDisplayRect();
        view.invalidate();
    }

    /**
     * Get the cutting range, the range of cutting
     */
    public Rect getCropRect() {
        // Image-coordinate crop bounds, with each float truncated toward zero.
        return new Rect((int) normRect.left, (int) normRect.top, (int)
                normRect.right, (int) normRect.bottom);
    }

    /**
     * Calculated range, that is, the actual coverage of the crop area to the
     * graphics
     */
    private Rect computeDisplayRect() {
        // matrix is set only by setup, so call setup before anything that draws or tests
        // hits.
        RectF r = new RectF(normRect.left, normRect.top, normRect.right,
                normRect.bottom);
        // mapRect replaces r with the bounding box of the transformed rectangle; rounding snaps it
        // to whole pixels.
        matrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r
                .right), Math.round(r.bottom));
    }

    /**
     * Recomputes drawRect from the current normRect and matrix, e.g. after normRect was changed
     * through the shared object.
     */
    public void computeLayout() {
        drawRect = computeDisplayRect();
    }

    /**
     * The matrix and imageRect are copied, while normRect is shared; aspectRatio is fixed from
     * normRect's size at this moment.
     */
    public void setup(Matrix m, Rect imageRect, RectF normRect, boolean
            fixedRatio) {
        matrix = new Matrix(m);
        this.normRect = normRect;

        this.imageRect = new RectF(imageRect);
        this.fixedRatio = fixedRatio;

        aspectRatio = this.normRect.width() / this.normRect.height();

        drawRect = computeDisplayRect();

        // Alpha 125 out of 255 gives a roughly half-transparent dark gray scrim.
        outsidePaint.setARGB(125, 50, 50, 50);

        borderPaint.setStrokeWidth(3);
        borderPaint.setStyle(Style.STROKE);
        borderPaint.setAntiAlias(true);
        // Starts each setup in the idle mode.
        mode = ModifyMode.None;

        initHandlePaint();
    }
}
