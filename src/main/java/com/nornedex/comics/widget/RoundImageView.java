/*
 * An ImageView that paints its drawable through a BitmapShader, clipped to a circle (type 0) or a
 * rounded rectangle (type 1). onMeasure fixes the size: a square for the circle, or a height taken
 * from width and ratio for the rectangle. onSizeChanged stores the rectangle, and each onDraw
 * turns the drawable into a bitmap, scales it into the shader and paints the shape. ImageView's
 * own drawing is not used.
 */
package com.nornedex.comics.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.nornedex.comics.R;

public class RoundImageView extends ImageView {

    private Paint paint;
    private Matrix matrix;
    private BitmapShader shader;
    private RectF rect;

    private int cornerRadius;
    private int type;//0:circle 1:round rect

    /**
     * Width divided by height for type 1; when read from attributes it defaults to 1, a square.
     */
    private float ratio;

    /**
     * Set in onMeasure for type 0 and used by updateShader and onDraw.
     */
    private int diameter;
    private int circleRadius;

    /**
     * This constructor uses the default circle type with no corner radius and no ratio.
     */
    public RoundImageView(Context context) {
        super(context);
        matrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
        // Attributes are read by index: 0 is corner radius, 1 is type and 2 is ratio. Without
        // them, type defaults to 1.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        cornerRadius = a.getDimensionPixelSize(0, 0);
        type = a.getInt(1, 1);
        ratio = a.getFloat(2, 1f);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (type == 1) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            // Example: width 300 with ratio 1.5 gives height 200.
            int h = (int) (w / ratio);
            setMeasuredDimension(w, h);
        }
        if (type == 0) {
            // Example: a measured 300 by 200 becomes a 200 by 200 square with radius 100.
            diameter = Math.min(getMeasuredWidth(), getMeasuredHeight());
            circleRadius = diameter / 2;
            setMeasuredDimension(diameter, diameter);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no drawable nothing is drawn at all, since super.onDraw is never called.
        if (getDrawable() == null) {
            return;
        }
        // The shader is rebuilt on every draw, so a changed drawable shows up without extra calls.
        updateShader();
        if (type == 1) {
            // rect is set in onSizeChanged for every type, so it matches the current view size.
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        } else {
            canvas.drawCircle(circleRadius, circleRadius, circleRadius, paint);
        }
    }

    private void updateShader() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        Bitmap bitmap = toBitmap(drawable);
        // If no bitmap can be made, the paint keeps whatever shader it had before.
        if (bitmap == null) {
            return;
        }
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        int bSize = 0;
        float scale = 1.0f;
        if (type == 0) {
            bSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // Scales the shorter bitmap side to the diameter. Example: a 400 by 600 bitmap with
            // diameter 200 gives 0.5. The matrix has no translation, so the circle shows the
            // top-left 200 by 200 of the scaled image.
            scale = 1.0f * diameter / bSize;
        } else if (type == 1) {
            float scaleX = getWidth() * 1.0f / bitmap.getWidth();
            float scaleY = getHeight() * 1.0f / bitmap.getHeight();
            // The larger scale makes the bitmap cover the view, anchored at the top-left. Example:
            // a 300 by 200 view with a 600 by 600 bitmap uses 0.5, which cuts off the bottom 100
            // pixels.
            scale = Math.max(scaleX, scaleY);
        }
        matrix.setScale(scale, scale);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rect = new RectF(0, 0, getWidth(), getHeight());
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w = Math.abs(drawable.getIntrinsicWidth());
            int h = Math.abs(drawable.getIntrinsicHeight());
            if (!(w <= 0 || h <= 0)) {
                try {
                    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    // Bounds must be set before drawing; otherwise the drawable would draw into
                    // whatever bounds it had.
                    drawable.setBounds(0, 0, w, h);
                    drawable.draw(canvas);
                } catch (OutOfMemoryError e) {
                    bitmap = null;
                }

            }
        }
        return bitmap;
    }

    /**
     * Update corner radius
     */
    public void setRoundRadius(int cornerRadiusDp) {
        // Example: 8 dp at density 2 gives 16 px; the view redraws only when the value changes.
        int cornerRadiusPx = dipToPx(cornerRadiusDp);
        int cornerRadiusTemp = cornerRadiusPx;
        if (cornerRadius != cornerRadiusTemp) {
            cornerRadius = cornerRadiusTemp;
            invalidate();
        }
    }

    public void setmType(int mType) {
        int mTypeTemp = mType;

        if (this.type != mTypeTemp) {
            this.type = mTypeTemp;
            // Values other than 0 and 1 become 0, the circle.
            if (this.type != 1 && this.type != 0) {
                this.type = 0;
            }
            // Layout is requested because onMeasure sizes the view by type.
            requestLayout();
        }
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        // Only type 1 uses the ratio, in onMeasure.
        requestLayout();
    }

    public int dipToPx(int dip) {
        // The int cast truncates the result toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dip, this.getResources().getDisplayMetrics());
    }

}
