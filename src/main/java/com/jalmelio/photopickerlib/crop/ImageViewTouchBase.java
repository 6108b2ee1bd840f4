/*
 * Places a bitmap with two matrices: baseMatrix fits and centres it, and suppMatrix holds the
 * user's zoom and pan. Every redraw sets the image matrix to base followed by supp. A bitmap given
 * before the view has a width waits in a runnable that onLayout runs. Each layout refits the base
 * matrix to the new size and keeps supp. Zoom goes through zoomTo, which caps the scale at maxZoom
 * and re-centres; pans go through postTranslate or panBy.
 */
package com.jalmelio.photopickerlib.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows one bitmap fitted to the view (the base matrix) and lets subclasses zoom
 * and pan it (the supplementary matrix); the image matrix is the two combined.
 */
public abstract class ImageViewTouchBase extends ImageView {

    protected Matrix baseMatrix = new Matrix();
    protected Matrix suppMatrix = new Matrix();
    /**
     * getImageViewMatrix returns this same object every time, so its contents change on the next
     * call.
     */
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];

    /**
     * The bitmap shown, or null before the first layout has placed it.
     */
    protected Bitmap displayedBitmap;

    /**
     * Set only by setImageBitmapResetBase; zoomTo clamps every scale to it.
     */
    private float maxZoom;
    private Runnable onLayoutRunnable;
    /**
     * Bound to the thread that built the view; the zoom animation posts its steps here.
     */
    private final Handler handler = new Handler();

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A bitmap set before the view had a size is placed now.
        Runnable r = onLayoutRunnable;
        if (r != null) {
            onLayoutRunnable = null;
            r.run();
        }
        if (displayedBitmap != null) {
            setBaseMatrix(displayedBitmap, baseMatrix);
            setImageMatrix(getImageViewMatrix());
        }
    }

    /**
     * Shows the bitmap fitted to the view; resetSupp also drops any zoom and pan.
     */
    public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupp) {
        // A width of zero means no layout yet, so fitting waits for onLayout; a second call before
        // layout replaces the pending one.
        if (getWidth() <= 0) {
            onLayoutRunnable = new Runnable() {
                public void run() {
                    setImageBitmapResetBase(bitmap, resetSupp);
                }
            };
            return;
        }
        if (bitmap != null) {
            setBaseMatrix(bitmap, baseMatrix);
        } else {
            baseMatrix.reset();
        }
        setImageBitmap(bitmap);
        displayedBitmap = bitmap;
        if (resetSupp) {
            suppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
        // Recomputed for the new bitmap and view size; a null bitmap gives 1.
        maxZoom = maxZoom();
    }

    public void clear() {
        setImageBitmapResetBase(null, true);
    }

    /**
     * Fits the bitmap inside the view, centred, enlarged at most twice.
     */
    private void setBaseMatrix(Bitmap bitmap, Matrix matrix) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        matrix.reset();
        // e.g. a 400x200 bitmap in a 1000x1000 view: min(2.5, 2) and min(5, 2) give scale 2, and
        // the 800x400 result is offset by 100 and 300 to centre it.
        float scale = Math.min(Math.min(viewWidth / w, 2F), Math.min(viewHeight / h, 2F));
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
    }

    protected Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        // postConcat applies supp after base, so zoom and pan act in view coordinates on the
        // fitted image.
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /**
     * The zoom allowed: four times the size at which the bitmap's larger side fills the view.
     */
    private float maxZoom() {
        if (displayedBitmap == null) {
            return 1F;
        }
        float fw = (float) displayedBitmap.getWidth() / getWidth();
        float fh = (float) displayedBitmap.getHeight() / getHeight();
        // e.g. a 2000x1000 bitmap in a 1000x1000 view gives fw 2 and fh 1, so the cap is 8.
        return Math.max(fw, fh) * 4;
    }

    /**
     * The zoom of the supplementary matrix: 1 when the bitmap is just fitted.
     */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        // Reads only the x scale; zoomTo always scales both axes alike.
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Pans so that the bitmap is centred where it is smaller than the view, and otherwise leaves
     * no empty band at its edges.
     */
    public void center(boolean horizontal, boolean vertical) {
        if (displayedBitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, displayedBitmap.getWidth(), displayedBitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        float deltaX = 0, deltaY = 0;
        if (vertical) {
            int viewHeight = getHeight();
            // e.g. view height 1000 and image height 600 with top at 50 give deltaY (1000 - 600) /
            // 2 - 50 = 150; a taller image only moves to close a gap at its top or bottom edge.
            if (rect.height() < viewHeight) {
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }
        if (horizontal) {
            int viewWidth = getWidth();
            if (rect.width() < viewWidth) {
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        // The shift goes into suppMatrix, so it survives a refit of the base matrix on layout.
        postTranslate(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }

    protected void zoomTo(float scale, float centerX, float centerY) {
        if (scale > maxZoom) {
            scale = maxZoom;
        }
        // suppMatrix already holds getScale(), so scaling by the ratio reaches the target, e.g.
        // going from 2 to 3 scales by 1.5 about the given point.
        float deltaScale = scale / getScale();
        suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        center(true, true);
    }

    /**
     * Zooms to scale around the point, step by step over durationMs.
     */
    protected void zoomToAnimated(final float scale, final float centerX, final float centerY, final float durationMs) {
        // Each step computes the scale from elapsed time, so a late frame does not slow the
        // animation; e.g. from 1 to 3 over 300 ms adds about 0.0067 per ms, and the last step
        // lands on the target unless maxZoom caps it.
        final float incrementPerMs = (scale - getScale()) / durationMs;
        final float oldScale = getScale();
        final long startTime = System.currentTimeMillis();
        handler.post(new Runnable() {
            public void run() {
                float currentMs = Math.min(durationMs, System.currentTimeMillis() - startTime);
                zoomTo(oldScale + incrementPerMs * currentMs, centerX, centerY);
                // Reposts itself until the full duration has passed.
                if (currentMs < durationMs) {
                    handler.post(this);
                }
            }
        });
    }

    protected void postTranslate(float dx, float dy) {
        // Changes only suppMatrix; the caller must then set the image matrix to show it, as panBy
        // does.
        suppMatrix.postTranslate(dx, dy);
    }

    protected void panBy(float dx, float dy) {
        postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }
}
