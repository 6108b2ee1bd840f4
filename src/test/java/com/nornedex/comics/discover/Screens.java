/*
 * Helpers shared by the discover and search tests. waitFor polls a condition while moving the main
 * looper on, and pullDown sends a refresh gesture made of touch events. shownPage finds the view
 * of the page a fragment pager shows, and shownTexts collects the visible texts of a view tree
 * depth first.
 */
package com.nornedex.comics.discover;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the discover and search tests share: waiting on the stand-in, reading a screen's texts. */
public final class Screens {

    /** Runs the main looper, its clock too (for scrolling), until the condition holds: the app's
     * calls answer on OkHttp's threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 2000 rounds, each moving the looper clock 10 ms and sleeping 10 ms of real time,
        // about 20 s in all; the sleep gives the network threads time to post their answers.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Checks once more so a condition met on the last round passes, and one never met fails
        // with "timed out" instead of returning silently.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Pulls a list's refresh layout down from its top, far enough to refresh, and lets go. */
    public static void pullDown(View refreshLayout) {
        // Every event shares one down time and event time, so the gesture is one instant with no
        // velocity taken from time.
        long time = SystemClock.uptimeMillis();
        // Each step is an action and a y coordinate: down at 10, moves to 100 and then 1000, up at
        // 1000, a pull of 990 pixels.
        int[][] steps = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 1000}};
        for (int[] step : steps) {
            // Touches at the horizontal middle with no modifier keys; the MotionEvents are never
            // recycled.
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(time, time, step[0], refreshLayout.getWidth() / 2f, step[1], 0));
        }
    }

    /** The view of the page that a pager of fragments shows (a FragmentPagerAdapter's). */
    public static View shownPage(FragmentActivity activity, ViewPager pager) {
        // With the default item ids, FragmentPagerAdapter tags a page's fragment
        // "android:switcher:" + pager id + ":" + position; if no fragment has that tag, this
        // throws NullPointerException.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem()).getView();
    }

    /** The texts that the user sees under a view, in layout order. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false for every descendant of a hidden view, so returning here skips the
        // whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out, so a blank title adds nothing to the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order after their parent, giving the order in which
            // the layout holds them.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private Screens() {
    }
}
