package com.nornedex.comics.mine.setting.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.R;
import com.nornedex.comics.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MineSettingActivityTest {

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** The screen's content holds its layout, plus the night layer while night mode is on. */
    private static boolean nightLayerOn(Activity screen) {
        return ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() == 2;
    }

    @Test
    public void nightModeSetInSettingsShowsTheNightLayerHereAndOnTheNextScreenUntilSetOff() throws Exception {
        final MineSettingActivity settings = Robolectric.buildActivity(MineSettingActivity.class).setup().get();
        settings.findViewById(R.id.mxtools_comics_mine_item_night).performClick();
        waitFor(() -> nightLayerOn(settings));
        assertTrue(PrefsUtils.getBoolean2(settings, "browse_night_theme", false));
        // the reader and every other screen lay the night layer when they show
        assertTrue(nightLayerOn(Robolectric.buildActivity(MineSettingAboutActivity.class).setup().get()));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(600); // the item takes one tap per 500 ms of real time (ViewClickHelper)
        settings.findViewById(R.id.mxtools_comics_mine_item_night).performClick();
        waitFor(() -> !nightLayerOn(settings));
        assertFalse(ComicsApplication.getInstance().nightTheme);
        assertFalse(nightLayerOn(Robolectric.buildActivity(MineSettingAboutActivity.class).setup().get()));
    }
}
