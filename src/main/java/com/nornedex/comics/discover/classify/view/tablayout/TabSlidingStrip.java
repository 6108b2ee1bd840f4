/*
 * Lays tabs out in a horizontal row and paints the selection indicator itself.
 * setIndicatorPosition stores the position and offset. onDraw reads them, centres the bar on that
 * tab, slides it toward the next tab by the offset, and switches to the next tab's colour past
 * halfway.
 */
package com.nornedex.comics.discover.classify.view.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tabs inside TabLayout. It draws the indicator, a bar of a fixed width centred under
 * the selected tab, and slides it between two tabs by the pager's offset.
 */
public class TabSlidingStrip extends LinearLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indicatorColor;
    private int[] indicatorColors;
    private int indicatorWidth;
    private int indicatorHeight;
    private int position;
    private float offset;

    public TabSlidingStrip(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // A ViewGroup skips onDraw by default, and without this line the indicator would never be
        // painted.
        setWillNotDraw(false);
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    /**
     * One colour per tab; tabs past the end of the array use the indicator colour.
     */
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

    public void setIndicatorPosition(int position, float offset) {
        this.position = position;
        this.offset = offset;
        invalidate();
    }

    public void selectIndicator(int position) {
        setIndicatorPosition(position, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = getChildAt(position);
        // An out-of-range position draws nothing, for example before any tab has been added.
        if (tab == null) {
            return;
        }
        float center = (tab.getLeft() + tab.getRight()) / 2f;
        View next = getChildAt(position + 1);
        if (next != null && offset > 0) {
            // The bar slides linearly between the two centres: tabs centred at 100 and 300 with
            // offset 0.25 put the bar at 150.
            center += ((next.getLeft() + next.getRight()) / 2f - center) * offset;
        }
        // The colour switches once the offset exceeds 0.5: an offset of 0.6 takes the colour for
        // position + 1, while 0.5 keeps the current tab's colour.
        paint.setColor(colorAt(offset > 0.5f && next != null ? position + 1 : position));
        // The bar sits on the strip's bottom edge, indicatorHeight tall and indicatorWidth wide,
        // whatever the tab's own width.
        canvas.drawRect(center - indicatorWidth / 2f, getHeight() - indicatorHeight,
                center + indicatorWidth / 2f, getHeight(), paint);
    }

    private int colorAt(int index) {
        return indicatorColors != null && index < indicatorColors.length ? indicatorColors[index] : indicatorColor;
    }
}
