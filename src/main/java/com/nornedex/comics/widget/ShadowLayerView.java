/*
 * A view that draws a soft, mostly transparent black shadow rectangle inside its bounds using a
 * blur mask filter.
 */
package com.nornedex.comics.widget;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ShadowLayerView extends View {

    private Paint shadowPaint = new Paint();
    float shadowRadius;

    public ShadowLayerView(Context context) {
        super(context);
        setup();
    }

    public ShadowLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public ShadowLayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    private void setup() {
        // BlurMaskFilter is not applied on hardware-accelerated canvases, so the view draws into a
        // software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Four density-independent pixels, which is 8 pixels at density 2.
        shadowRadius = 4 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        shadowPaint.setColor(Color.parseColor("#14000000"));
        shadowPaint.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL));
        // The rectangle is inset by the blur radius on each side so the blur fades out inside the
        // view. Example: radius 8 in a 100 by 50 view draws from (8, 8) to (92, 42).
        canvas.drawRect(shadowRadius, shadowRadius, getWidth() - shadowRadius, getHeight() - shadowRadius, shadowPaint);
    }

}
