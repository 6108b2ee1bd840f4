/*
 * Tests the category screen against the stub server's catalogue. Each category is a pager page
 * holding a grid, and titles() reads the shown titles of the visible page's grid. Using the shared
 * waitFor, the tests expect a list after a filter tap, a scroll to the end, a jump away and back,
 * a pull-down refresh, and a retry once the network returns. They also check the tab names, the
 * source caption's colour and the server's refusal message.
 */
package com.nornedex.comics.discover.classify.ui;

import static com.nornedex.comics.discover.Screens.pullDown;
import static com.nornedex.comics.discover.Screens.shownPage;
import static com.nornedex.comics.discover.Screens.shownTexts;
import static com.nornedex.comics.discover.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.nornedex.comics.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.Catalogue;
import stub.server.DiscoverApi;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    /**
     * Built in setUp and built again by the retry test.
     */
    private CategoryActivity activity;

    @Before
    public void setUp() {
        StubServer.start();
        // Palette's work waits until the cover's callback is over and memory is trimmed, as on a busy
        // device: the bitmap that it reads must still be alive then
        ShadowPausedAsyncTask.overrideExecutor(task -> new Handler(Looper.getMainLooper()).post(() -> {
            Fresco.getImagePipeline().clearMemoryCaches();
            task.run();
        }));
        activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
    }

    /** The comics' titles in the shown category's grid. */
    private List<String> titles() {
        RecyclerView grid = grid();
        List<String> titles = new ArrayList<>();
        // Only laid-out children are read, so the list holds what is on screen, not the whole
        // adapter. A null grid gives an empty list, and a title with no shown text counts as "".
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            View title = grid.getChildAt(i).findViewById(R.id.comics_discovery_item_tv_title);
            if (title != null && title.isShown()) {
                titles.add(shownTexts(title).isEmpty() ? "" : shownTexts(title).get(0));
            }
        }
        return titles;
    }

    private RecyclerView grid() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.comics_cate_gather_viewpager);
        // Null while the pager has no adapter, which titles() treats as no titles.
        return pager.getAdapter() == null ? null
                : (RecyclerView) shownPage(activity, pager).findViewById(R.id.comics_discovery_crv_list);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFilterChangesTheListAndScrollingLoadsTheNextPage() throws InterruptedException {
        // the first category, its free comics, the most followed first
        waitFor(() -> titles().equals(Arrays.asList("篮下之王", "剑来风起", "天穹猎人", "武道巅峰", "极速车神")));
        // the source caption takes its cover's colour (Palette keeps 5 bits a channel)
        View source = grid().getChildAt(0).findViewById(R.id.comics_discovery_item_tv_source);
        waitFor(() -> source.getBackground() instanceof GradientDrawable);
        // Both sides have the low 3 bits of each channel set before comparing. For example,
        // 0xFF123456 and 0xFF103050 both become 0xFF173757. The second gradient colour is the one
        // checked.
        assertEquals(Color.parseColor(Catalogue.get().comic("1016").color) | 0x070707, ((GradientDrawable) source.getBackground()).getColors()[1] | 0x070707);
        assertEquals(Arrays.asList("热血", "冒险", "搞笑", "恋爱", "校园", "奇幻"),
                shownTexts(activity.findViewById(R.id.category_tab_pager)));

        // all prices: the first page of six
        activity.findViewById(R.id.comics_category_price_status).performClick();
        waitFor(() -> titles().size() == 6 && titles().get(0).equals("封神少年"));
        // The adapter holds one item more than there are comics, so six comics make seven items
        // and two more make 8 + 1.
        assertEquals(6, grid().getAdapter().getItemCount() - 1);

        // scrolled to its end, the grid loads the next page
        RecyclerView grid = grid();
        grid.smoothScrollToPosition(grid.getAdapter().getItemCount() - 1);
        // Advances the looper 20 ms at a time so the smooth scroll's frames run. The i == 0 term
        // forces at least one step, and the loop gives up after 100 steps.
        for (int i = 0; i < 100 && grid.getScrollState() != RecyclerView.SCROLL_STATE_IDLE || i == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        waitFor(() -> grid.getAdapter().getItemCount() == 8 + 1);
        // Jumping to position 8 brings the last comic into view so its title is laid out.
        grid.scrollToPosition(8);
        waitFor(() -> titles().contains("极速车神"));
    }

    @Test
    public void aCategoryLeftFarBehindShowsItsComicsAgainOnReturn() throws InterruptedException {
        List<String> first = Arrays.asList("篮下之王", "剑来风起", "天穹猎人", "武道巅峰", "极速车神");
        waitFor(() -> titles().equals(first));
        // the fourth category, then back: the first one's page is built anew
        ViewPager pager = (ViewPager) activity.findViewById(R.id.comics_cate_gather_viewpager);
        // Jumping three pages without animation takes the first page out of the pages the pager
        // keeps, so returning must build it anew.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(0, false);
        waitFor(() -> titles().equals(first));
    }

    @Test
    public void retryAfterTheNetworkIsBackLoadsTheTabs() throws InterruptedException {
        // no network: the stand-in stops (by the stop action that it keeps for the next sandbox)
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // With no active network and the stub server stopped, the new activity must show its
        // no-network view, and the failed tab requests must raise a toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ((Runnable) System.getProperties().remove(StubServer.class.getName())).run();
        activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        View retry = activity.findViewById(R.id.comics_ll_no_network);
        assertTrue(retry.isShown());
        waitFor(() -> ShadowToast.getLatestToast() != null); // the tab requests failed

        // The server and the saved network info are restored before the retry tap.
        StubServer.start();
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        retry.performClick();
        waitFor(() -> titles().equals(Arrays.asList("篮下之王", "剑来风起", "天穹猎人", "武道巅峰", "极速车神")));
    }

    @Test
    public void pullingDownShowsAComicAddedSince() throws InterruptedException {
        waitFor(() -> titles().contains("篮下之王"));
        // A copy of comic 1016 with a new id, title and a large follower count. It is removed in
        // finally so later tests see the original catalogue.
        Catalogue.Comic added = Catalogue.get().comic("1016").copy();
        added.id = "9901";
        added.title = "新来的漫画";
        added.subNum = "999万";
        Catalogue.get().comics.add(added);
        try {
            pullDown((View) grid().getParent()); // the grid's refresh layout
            waitFor(() -> titles().contains("新来的漫画"));
        } finally {
            Catalogue.get().comics.remove(added);
        }
    }

    @Test
    public void tabsRefusedByTheServerEndInItsMessage() throws InterruptedException {
        // With the discover API down, the tabs request is refused and the screen must show the
        // server's maintenance message as a toast.
        DiscoverApi.down = true;
        try {
            Robolectric.buildActivity(CategoryActivity.class).setup();
            waitFor(() -> "服务维护中".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            DiscoverApi.down = false;
        }
    }
}
