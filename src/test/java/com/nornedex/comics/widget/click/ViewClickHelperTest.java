/*
 * This test checks ViewClickHelper's throttled listener. With a 300 ms interval, a second click
 * right after the first is dropped, and a click after a 350 ms sleep counts again, bringing the
 * total to 2.
 */
package com.nornedex.comics.widget.click;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewClickHelperTest {

    private int clicks;

    @Test
    public void letsOneClickThroughPerInterval() throws InterruptedException {
        View view = new View(RuntimeEnvironment.getApplication());
        ViewClickHelper.setOnClickListener(view, v -> clicks++, 300);

        view.performClick();
        view.performClick();
        assertEquals(1, clicks);

        // 350 ms is past the 300 ms interval, with some margin for timer coarseness.
        Thread.sleep(350);
        view.performClick();
        assertEquals(2, clicks);
    }
}
