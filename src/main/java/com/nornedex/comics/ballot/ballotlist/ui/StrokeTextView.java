/*
 * Draws outlined text by keeping a second, unattached TextView that renders the same text with a
 * stroke-style paint in an outline color, and drawing it under the normal text. The outline view
 * is built from the same constructor arguments and is given the same layout params, text, measure
 * specs and layout bounds, so both glyph runs line up.
 */
package com.nornedex.comics.ballot.ballotlist.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornedex.comics.R;
import com.nornedex.comics.utils.DisplayUtils;

public class StrokeTextView extends TextView {
    private TextView strokeView = null;

    public StrokeTextView(Context context){
        super(context);
        strokeView = new TextView(context);
        updateStroke();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeView = new TextView(context, attrs);
        updateStroke();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        strokeView = new TextView(context, attrs, defStyle);
        updateStroke();
    }

    /**
     * Sets a 1dp stroke and copies the current gravity. Call this again after changing gravity so
     * the outline stays aligned.
     */
    public void updateStroke() {
        final TextPaint tp = strokeView.getPaint();
        tp.setStrokeWidth(DisplayUtils.dpToPx(1.0F));
        tp.setStyle(Paint.Style.STROKE);
        strokeView.setTextColor(getResources().getColor(R.color.ballot_card_single_stroke_color));
        strokeView.setGravity(getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        CharSequence str = strokeView.getText();
        // The text is copied here because setText is not overridden. Measuring always comes before
        // drawing, so the outline shows the current text.
        if(str==null || !str.equals(getText())){
            strokeView.setText(getText());
            postInvalidate();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measuring with the same specs gives the outline view the same size as this view.
        strokeView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The outline view gets the same bounds but is drawn straight into this view's canvas.
        strokeView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas){
        // The outline is drawn first, so the filled text from super lands on top and the stroke
        // shows only around the glyph edges.
        strokeView.draw(canvas);

        super.onDraw(canvas);
    }
}
