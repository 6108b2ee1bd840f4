/*
 * Scales and fades ViewPager pages by scroll position. Pages more than one page away on either
 * side get alpha 0.
 */
package com.nornedex.comics.ballot.ballotlist.ui.viewpager.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class PageScaleTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        float alpha = 0;
        if (0 <= position && position <= 1) {
            page.setScaleX(1);
            page.setScaleY(1);
            alpha = 1 - position;
        } else if (-1 < position && position < 0) {
            // Example: position -0.05 gives scale 0.95 and alpha 0.95, and -0.5 gives scale 0.9
            // (the floor) and alpha 0.5.
            float scaleFactor = Math.max(0.9F, 1 - Math.abs(position));
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            alpha = 1 + position;
        }
        page.setAlpha(alpha);
    }
}
