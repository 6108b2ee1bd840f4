/*
 * Checks the chapter reader: next and previous moves, the end of the comic, reloading on a new
 * intent, the catalogue link, and the night and brightness controls. `read` builds the reader on a
 * chapter of the shared test comic from `ReaderTests`. `loaded` reads the last URL the WebView was
 * asked to load, so each step can be checked by URL. `menu` advances the looper until the delayed
 * bottom menu appears and waits until its chapter list has loaded, since the next and previous
 * buttons need it.
 */
package com.nornedex.comics.browser;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;

import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.R;
import com.nornedex.comics.browser.catagolue.BrowseBottomMenuContainer;
import com.nornedex.comics.browser.catagolue.BrowseCatagolueActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.nornedex.comics.browser.ReaderTests.chapter;
import static com.nornedex.comics.browser.ReaderTests.intent;
import static com.nornedex.comics.browser.ReaderTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseActivityTest {

    private static ActivityController<BrowseActivity> read(int n) {
        return Robolectric.buildActivity(BrowseActivity.class,
                intent(RuntimeEnvironment.getApplication(), BrowseActivity.class, chapter(n))).setup();
    }

    /** The bottom menu, which comes after 4 s, with its chapter list loaded. */
    private static BrowseBottomMenuContainer menu(BrowseActivity activity) throws Exception {
        // Advances the looper four seconds so the delayed menu appears.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        final BrowseBottomMenuContainer menu = (BrowseBottomMenuContainer) activity.findViewById(R.id.browse_detail_bottom_menu);
        waitUntil(menu::isLoadSuccessful);
        return menu;
    }

    private static String loaded(BrowseActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.comics_browse_webview)).getLastLoadedUrl();
    }

    @Test
    public void nextAndPreviousMoveThroughTheChapters() throws Exception {
        BrowseActivity activity = read(2).get();
        assertEquals(chapter(2), loaded(activity));
        BrowseBottomMenuContainer menu = menu(activity);

        menu.findViewById(R.id.browse_bottom_next).performClick();
        assertEquals(chapter(3), loaded(activity));
        menu.findViewById(R.id.browse_bottom_prev).performClick();
        assertEquals(chapter(2), loaded(activity));
    }

    @Test
    public void theLastChapterHasNoNext() throws Exception {
        BrowseActivity activity = read(4).get();
        menu(activity).findViewById(R.id.browse_bottom_next).performClick();
        // Chapter 4 is the last one, so the loaded URL stays the same and a toast is shown
        // instead.
        assertEquals(chapter(4), loaded(activity));
        assertEquals("已经是最后一话了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewIntentLoadsTheChapterThatItNames() {
        ActivityController<BrowseActivity> reader = read(1);
        // A new intent on a running reader must load its chapter without rebuilding the activity.
        reader.newIntent(intent(reader.get(), BrowseActivity.class, chapter(4)));
        assertEquals(chapter(4), loaded(reader.get()));
    }

    @Test
    public void afterANewIntentTheCatalogueOpensAtItsChapter() throws Exception {
        ActivityController<BrowseActivity> reader = read(1);
        menu(reader.get()).findViewById(R.id.browse_bottom_next).performClick();
        assertEquals(chapter(2), loaded(reader.get()));

        // The catalogue must receive the chapter from the latest intent, not chapter 2, which was
        // reached with the next button.
        reader.newIntent(intent(reader.get(), BrowseActivity.class, chapter(4)));
        reader.get().findViewById(R.id.comics_browser_tv_all).performClick();
        Intent opened = shadowOf(reader.get()).getNextStartedActivity();
        assertEquals(BrowseCatagolueActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(chapter(4), opened.getStringExtra("chapterUrl"));
    }

    @Test
    public void nightModeAndBrightnessApplyToTheReader() throws Exception {
        BrowseActivity activity = read(1).get();
        BrowseBottomMenuContainer menu = menu(activity);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        int layers = content.getChildCount();

        menu.findViewById(R.id.browse_bottom_night).performClick();
        assertTrue(ComicsApplication.getInstance().nightTheme);
        // Night mode sets the application-wide flag and adds one overlay view on top of the
        // content.
        assertEquals(layers + 1, content.getChildCount());

        ((SeekBar) menu.findViewById(R.id.browse_light_seek)).setProgress(50);
        // A seek bar progress of 50 is expected to give half of the window's brightness.
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }
}
