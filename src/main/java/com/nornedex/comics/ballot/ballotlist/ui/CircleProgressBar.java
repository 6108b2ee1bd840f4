/*
 * Draws circular progress in one of three styles. Style 1 is a filled pie wedge over a full track
 * disc, style 2 is a stroked arc over a full track ring, and any other value gives a ring of
 * radial tick lines. A formatted label is drawn centered on top. onSizeChanged derives the center,
 * radius and arc bounds from the view size and rebuilds the progress shader, so gradients get
 * their real geometry only after layout. Setters update fields and paints and then invalidate, and
 * only progress is kept across instance-state saving.
 */
package com.nornedex.comics.ballot.ballotlist.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.nornedex.comics.R;
import com.nornedex.comics.utils.DensityUtils;

public class CircleProgressBar extends View {

    private float strokeWidth;
    private float textSize;

    private int startColor;
    private int endColor;
    private int trackColor;
    private int textColor;
    private int backgroundColor;

    /**
     * lineCount and lineWidth are used only by the tick style: the number of ticks, and the length
     * of each tick measured inward from the radius.
     */
    private int lineCount;
    private float lineWidth;

    /**
     * 1 selects the filled pie, 2 the stroked arc, and anything else the tick lines. It also
     * selects FILL (for 1) or STROKE (otherwise) on both arc paints.
     */
    private int style;

    private int progress;
    /**
     * Progress is measured against max; the sweep angle, the tick count and the percent label all
     * divide by max, so max must be non-zero.
     */
    private int max = 100;

    /**
     * Gradient code: 0 is linear top to bottom, 1 is radial, 2 is sweep, and any other value
     * clears the shader.
     */
    private int shaderType;

    private Cap cap;


    private float centerY;
    private float centerX;
    private float radius;

    /**
     * The bounds and text rect are reused on every draw instead of being allocated each time.
     */
    private final RectF arcBounds = new RectF();
    private final Rect textBounds = new Rect();

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Defaults to PercentFormatter; setting it to null turns the label off.
     */
    private ProgressFormatter formatter;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        formatter = new PercentFormatter();

        loadAttributes(context, attrs);
        initPaints();
    }

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);

        backgroundColor = typedArray.getColor(2, Color.TRANSPARENT);
        lineCount = typedArray.getInt(0, 45);
        style = typedArray.getInt(9, 0);
        shaderType = typedArray.getInt(10, 0);

        // The cap attribute is an ordinal into Paint.Cap, so it must be 0 to 2. When the attribute
        // is absent, the cap is BUTT.
        if (typedArray.hasValue(11)) {
            int capInt = typedArray.getInt(11, Cap.BUTT.ordinal());
            cap = Cap.values()[capInt];
        } else {
            cap = Cap.BUTT;
        }

        lineWidth = typedArray.getDimensionPixelSize(1, DensityUtils.dpToPx(getContext(), 4));

        textSize = typedArray.getDimensionPixelSize(6, 0);

        strokeWidth = typedArray.getDimensionPixelSize(7, DensityUtils.dpToPx(getContext(), 1));

        // Start and end default to the same color, so updateShader uses a plain color until one of
        // them is changed.
        startColor = typedArray.getColor(3,  Color.parseColor("#ffd65c") );
        endColor = typedArray.getColor(4, Color.parseColor("#ffd65c"));
        textColor = typedArray.getColor(5, Color.parseColor("#ffd65c"));
        trackColor = typedArray.getColor(8,  Color.parseColor("#ccffffff"));

        typedArray.recycle();
    }

    private void initPaints() {
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        progressPaint.setStyle(style == 1 ? Paint.Style.FILL : Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(startColor);
        progressPaint.setStrokeCap(cap);

        trackPaint.setStyle(style == 1 ? Paint.Style.FILL : Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeCap(cap);

        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(backgroundColor);
    }


    private void updateShader() {
        Shader shader;
        // A gradient is built only when the two colors differ; otherwise the else branch paints
        // with a flat startColor.
        if (startColor != endColor) {
            switch (shaderType) {
                case 0:
                    shader = new LinearGradient(arcBounds.left, arcBounds.top, arcBounds.left, arcBounds.bottom,
                            startColor, endColor, Shader.TileMode.CLAMP);
                    break;
                case 1:
                    // A radial gradient needs a positive radius, which exists only after layout.
                    shader = radius > 0 ? new RadialGradient(centerX, centerY, radius,
                            startColor, endColor, Shader.TileMode.CLAMP) : null;
                    break;
                case 2:
                    // Example: strokeWidth 4 and radius 100 give 4 / π * 2 / 100 ≈ 0.0255 rad ≈
                    // 1.46°. The sweep is then rotated to -91.46°, or to exactly -90° (the top)
                    // for a BUTT cap in style 2.
                    final float arcWidthAngle = (float) (strokeWidth / Math.PI * 2 / radius);
                    final float startDrawAngle = (float) (-90 - (cap == Cap.BUTT && style == 2 ? 0 : Math.toDegrees(arcWidthAngle)));

                    shader = new SweepGradient(centerX, centerY,
                            new int[]{startColor, endColor}, new float[]{0, 1});

                    final Matrix matrix = new Matrix();
                    matrix.postRotate(startDrawAngle, centerX, centerY);
                    shader.setLocalMatrix(matrix);
                    break;
                default:
                    shader = null;
                    break;
            }
            progressPaint.setShader(shader);

        } else {
            progressPaint.setShader(null);
            progressPaint.setColor(startColor);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        drawBackground(canvas);
        drawProgress(canvas);
        drawText(canvas);
    }

    private void drawBackground(Canvas canvas) {
        // A transparent background skips the circle draw entirely.
        if (backgroundColor != Color.TRANSPARENT) {
            canvas.drawCircle(centerX, centerY, radius, backgroundPaint);
        }
    }

    private void drawText(Canvas canvas) {
        if (formatter != null) {
            final CharSequence text = formatter.formatProgress(progress, max);
            if (!TextUtils.isEmpty(text)) {
                // Size and color are reapplied on every draw because setProgressTextSize and
                // setProgressTextColor only store fields.
                textPaint.setTextSize(textSize);
                textPaint.setColor(textColor);
                textPaint.getTextBounds(String.valueOf(text), 0, text.length(), textBounds);

                // CENTER alignment centers the text horizontally. Moving the baseline down by half
                // the measured text height centers it vertically: a height of 20 at centerY 50
                // puts the baseline at 60.
                canvas.drawText(text, 0, text.length(), centerX, centerY + textBounds.height() / 2, textPaint);
            }
        }
    }

    private void drawProgress(Canvas canvas) {
        switch (style) {
            case 1:
                drawFilledArc(canvas);
                break;

            case 2:
                drawStrokeArc(canvas);
                break;

            default:
                drawLines(canvas);
                break;
        }
    }

    private void drawLines(Canvas canvas) {
        // Ticks are spaced evenly around the full circle, starting at the top and going clockwise,
        // since x adds sin and y subtracts cos. With 45 lines, each step is 8°.
        final float deltaAngle = (float) (Math.PI * 2 / lineCount);
        final float rStop = radius;
        final float rStart = radius - lineWidth;
        final float centerX = this.centerX;
        final float centerY = this.centerY;
        // The number of highlighted ticks is truncated: progress 50 of 100 with 45 lines gives
        // (int) 22.5 = 22.
        final int progress = (int) (this.progress / (float) max * lineCount);
        for (int i = 0; i < lineCount; i++) {
            final float angle = i * deltaAngle;
            final float xInner = centerX + (float) Math.sin(angle) * rStart;
            final float yInner = centerY - (float) Math.cos(angle) * rStart;
            final float xOuter = centerX + (float) Math.sin(angle) * rStop;
            final float yOuter = centerY - (float) Math.cos(angle) * rStop;

            if (i < progress) {
                canvas.drawLine(xInner, yInner, xOuter, yOuter, progressPaint);
            } else {
                canvas.drawLine(xInner, yInner, xOuter, yOuter, trackPaint);
            }
        }
    }

    private void drawFilledArc(Canvas canvas) {
        // The full 360° track is drawn first so that the progress sweep covers it.
        canvas.drawArc(arcBounds, -90, 360f, false, trackPaint);
        // useCenter true makes the progress a pie wedge. The sweep is progress * 360 / max, so 25
        // of 100 gives 90°.
        canvas.drawArc(arcBounds, -90, progress * 360f / max, true, progressPaint);
    }

    private void drawStrokeArc(Canvas canvas) {
        canvas.drawArc(arcBounds, -90, 360f, false, trackPaint);
        canvas.drawArc(arcBounds, -90, progress * 360f / max, false, progressPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The center is found by integer halving, and the radius is the smaller half so the circle
        // fits. A 200x150 view gives center (100, 75) and radius 75.
        centerX = w / 2;
        centerY = h / 2;
        radius = Math.min(centerX, centerY);
        arcBounds.top = centerY - radius;
        arcBounds.bottom = centerY + radius;
        arcBounds.left = centerX - radius;
        arcBounds.right = centerX + radius;

        // The shader is built from the uninset circle bounds, before the stroke inset below is
        // applied.
        updateShader();

        // keep the stroke inside the view bounds
        arcBounds.inset(strokeWidth / 2, strokeWidth / 2);
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // Unlike View's version, this changes only the circle fill paint, not the view's own
        // background.
        this.backgroundColor = backgroundColor;
        this.backgroundPaint.setColor(this.backgroundColor);
        invalidate();
    }

    public void setProgressFormatter(ProgressFormatter formatter) {
        this.formatter = formatter;
        invalidate();
    }

    public void setProgressStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        progressPaint.setStrokeWidth(this.strokeWidth);
        trackPaint.setStrokeWidth(this.strokeWidth);
        // The bounds are rebuilt from the circle before the new inset is applied.
        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        arcBounds.inset(this.strokeWidth / 2, this.strokeWidth / 2);
        invalidate();
    }

    public void setProgressTextSize(float textSize) {
        this.textSize = textSize;
        invalidate();
    }

    public void setProgressStartColor(int startColor) {
        this.startColor = startColor;
        // The gradient must be rebuilt for a new color to show. If start and end are now equal,
        // the flat-color path is taken instead.
        updateShader();
        invalidate();
    }

    public void setProgressEndColor(int endColor) {
        this.endColor = endColor;
        updateShader();
        invalidate();
    }

    public void setProgressTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setProgressBackgroundColor(int trackColor) {
        this.trackColor = trackColor;
        this.trackPaint.setColor(this.trackColor);
        invalidate();
    }

    /**
     * Only the tick-line style reads this value.
     */
    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
        invalidate();
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    public void setStyle(int style) {
        this.style = style;
        // Only the paint fill modes are updated here; the current shader is kept as it is.
        progressPaint.setStyle(this.style == 1 ? Paint.Style.FILL : Paint.Style.STROKE);
        trackPaint.setStyle(this.style == 1 ? Paint.Style.FILL : Paint.Style.STROKE);
        invalidate();
    }

    /**
     * Takes one of the shaderType codes: 0 linear, 1 radial, 2 sweep.
     */
    public void setShader(int shader) {
        this.shaderType = shader;
        updateShader();
        invalidate();
    }

    public void setCap(Cap cap) {
        this.cap = cap;
        // Both paints share one cap so the track and progress ends match.
        progressPaint.setStrokeCap(cap);
        trackPaint.setStrokeCap(cap);
        invalidate();
    }

    /**
     * Progress is not clamped. A value above max lights every tick or draws a full circle, and the
     * label shows more than 100%.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public int getMax() {
        return max;
    }


    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(superState);

        savedState.progress = this.progress;

        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast relies on the state having been produced by onSaveInstanceState above.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setProgress(savedState.progress);
    }

    private static final class SavedState extends BaseSavedState {

        int progress;


        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads in the same order writeToParcel writes: the parent state first, then progress.
         */
        private SavedState(Parcel in) {
            super(in);
            this.progress = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.progress);
        }

        /**
         * Lets the framework rebuild saved states and arrays of them from a parcel.
         */
        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {

                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    /**
     * Returns the center label; an empty or null result draws no text.
     */
    public interface ProgressFormatter {
        CharSequence formatProgress(int progress, int max);
    }

    private static final class PercentFormatter implements ProgressFormatter {

        @Override
        public CharSequence formatProgress(int progress, int max) {
            // Truncates toward zero, so 2 of 3 gives (int) 66.67 = 66, shown as "66%".
            return String.format("%d%%", ((int) (progress / (float) max * 100)));
        }
    }
}
