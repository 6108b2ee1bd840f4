/*
 * Checks RecyclingImageView against images that StubServer serves, in three cases. The first load
 * of a URL fetches from the server. A repeat of the same URL and size is met from the memory cache
 * at the first layout, and after clearMemCache it is read from disk without a second server hit. A
 * path the server lacks ends in the failed state with the default drawable. setUp gives each test
 * a fresh activity whose FrameLayout root hosts the views, and load polls the main looper until a
 * view reports loaded or failed.
 */
package com.jalmelio.sdk.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nornedex.comics.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.server.ImagesApi;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RecyclingImageViewTest {

    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    /** A 40x40 view that loads url, waited for until it has an image or has failed. */
    private RecyclingImageView load(String url) throws InterruptedException {
        return load(url, 40);
    }

    /** The same for a square view of this size. */
    private RecyclingImageView load(String url, int size) throws InterruptedException {
        RecyclingImageView view = new RecyclingImageView(activity);
        view.setDefaultImageResId(R.drawable.tm_local_theme_image_loading);
        view.setImageUrl(url);
        root.addView(view, new FrameLayout.LayoutParams(size, size));
        // Runs at most 2000 rounds of a looper idle plus a 10 ms sleep, which is about 20 s. The
        // sleep lets the loader's background work post its result before the next idle. The loop
        // stops as soon as either flag is set. If neither is ever set, the view is still returned,
        // and the caller's assertion is what fails.
        for (int i = 0; i < 2000 && !view.getIsLoad() && !view.getIsLoadFail(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return view;
    }

    private String url(String path) {
        // substring(1) drops the path's leading slash, so the resource string supplies the
        // separator: "/images/40x40.png" is appended as "images/40x40.png".
        return activity.getString(R.string.server_url) + path.substring(1);
    }

    @Test
    public void showsTheServedBitmapThenLoadsItFromTheCaches() throws Exception {
        RecyclingImageView first = load(url("/images/40x40.png"));
        assertTrue(first.getIsLoad());
        assertNotNull(((BitmapDrawable) first.getDrawable()).getBitmap());
        // A count of 1 means the first view hit the server exactly once.
        assertEquals(1, ImagesApi.served("/images/40x40.png"));

        // same url and size: from the memory cache, at the first layout
        ViewGroup.LayoutParams size = new FrameLayout.LayoutParams(40, 40);
        RecyclingImageView second = new RecyclingImageView(activity);
        second.setImageUrl(url("/images/40x40.png"));
        root.addView(second, size);
        // This is a single idle with no sleep, so background threads get no time; getIsLoad being
        // true then shows the bitmap was set from memory during layout.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.getIsLoad());

        // without the memory cache: from the disk cache, not the server
        ImageCache.getInstance().clearMemCache();
        RecyclingImageView third = load(url("/images/40x40.png"));
        assertTrue(third.getIsLoad());
        // The count is still 1 after the memory cache was cleared, so the third view read the disk
        // cache rather than the server.
        assertEquals(1, ImagesApi.served("/images/40x40.png"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBitmapOverThirtyTwoKilobytesIsAlsoKeptInTheMemoryCache() throws Exception {
        // The view is sized 200 so that the size requested by the second view below matches this
        // one, which a memory-cache hit needs.
        RecyclingImageView first = load(url("/images/200x200.png"), 200);
        assertTrue(first.getIsLoad());

        // 200x200 decodes to about 78KB: same url and size, from the memory cache at the first layout
        RecyclingImageView second = new RecyclingImageView(activity);
        second.setImageUrl(url("/images/200x200.png"));
        root.addView(second, new FrameLayout.LayoutParams(200, 200));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.getIsLoad());
    }

    @Test
    public void aMissingImageShowsTheDefault() throws Exception {
        RecyclingImageView view = load(url("/images/missing.png"));
        assertTrue(view.getIsLoadFail());
        // getCreatedFromResId ties the shown drawable to the resource that load set through
        // setDefaultImageResId.
        assertEquals(R.drawable.tm_local_theme_image_loading, shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
