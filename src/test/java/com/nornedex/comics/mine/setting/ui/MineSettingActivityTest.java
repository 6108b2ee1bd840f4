/*
 * Checks night mode. Turning it on in settings lays the night tint over this screen and over a
 * reader opened afterwards, and stores the choice. Turning it off clears the tint here and also in
 * the paused reader once it resumes. nightLayerOn judges the tint by the background colour of the
 * last child in the content frame.
 */
package com.nornedex.comics.mine.setting.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;

import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.R;
import com.nornedex.comics.browser.BrowseActivity;
import com.nornedex.comics.browser.ReaderTests;
import com.nornedex.comics.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MineSettingActivityTest {

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Tries up to 200 times; each try idles the main looper by 50 ms and sleeps 10 ms, about
        // 10 s of looper time and 2 s of real time in all. The final assert fails if the condition
        // never became true.
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** The night layer: the tint laid last over the screen's content. */
    private static boolean nightLayerOn(Activity screen) {
        ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
        // The tint must be the last child of the content frame, and only a ColorDrawable in the
        // theme's night colour counts.
        Drawable top = content.getChildAt(content.getChildCount() - 1).getBackground();
        return top instanceof ColorDrawable
                && ((ColorDrawable) top).getColor() == screen.getResources().getColor(R.color.theme_night_mode_color);
    }

    @Test
    public void nightModeSetInSettingsShowsTheNightLayerHereAndInTheReaderUntilSetOff() throws Exception {
        final MineSettingActivity settings = Robolectric.buildActivity(MineSettingActivity.class).setup().get();
        settings.findViewById(R.id.mxtools_comics_mine_item_night).performClick();
        waitFor(() -> nightLayerOn(settings));
        // The switch is also saved to preferences under "browse_night_theme", which the reader
        // opened next relies on.
        assertTrue(PrefsUtils.getBoolean(settings, "browse_night_theme", false));

        ActivityController<BrowseActivity> reader = Robolectric.buildActivity(BrowseActivity.class,
                ReaderTests.intent(settings, BrowseActivity.class, ReaderTests.chapter(1))).setup();
        assertTrue(nightLayerOn(reader.get()));
        // The reader is paused, so it meets the switch-off only when it resumes below.
        reader.pause();

        // the row lets one tap through per 500 ms
        Thread.sleep(600);
        // The second tap comes 600 ms after the first, past the row's 500 ms limit, so it takes
        // effect.
        settings.findViewById(R.id.mxtools_comics_mine_item_night).performClick();
        waitFor(() -> !nightLayerOn(settings));
        assertFalse(ComicsApplication.getInstance().nightTheme);
        // On resume the reader must read the current setting and drop its layer.
        reader.resume();
        assertFalse(nightLayerOn(reader.get()));
    }
}
