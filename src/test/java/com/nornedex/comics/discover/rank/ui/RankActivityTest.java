/*
 * Robolectric tests of the rank screen on a tall screen, so that each rank list is laid out in
 * full. The tab strip and the pager are driven by clicks, and each list's visible texts are read
 * through shownPage and shownTexts. One test opens the screen with no active network and checks
 * that the retry view loads the lists once the network is back.
 */
package com.nornedex.comics.discover.rank.ui;

import static com.nornedex.comics.discover.Screens.shownPage;
import static com.nornedex.comics.discover.Screens.shownTexts;
import static com.nornedex.comics.discover.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.comics.R;
import com.nornedex.comics.discover.classify.view.tablayout.Tab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

/** The rank lists on a tall screen, so that each list is laid out whole. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class RankActivityTest {

    /**
     * Set by open(), which each test calls after any change to the connectivity shadow it needs.
     */
    private RankActivity activity;

    @Before
    public void setUp() {
        // Starts the server before each test, since open() sends the rank requests at once.
        StubServer.start();
    }

    private void open() {
        activity = Robolectric.buildActivity(RankActivity.class).setup().get();
    }

    private ViewPager pager() {
        return (ViewPager) activity.findViewById(R.id.comics_rank_gather_viewpager);
    }

    /** The texts of the rank list on screen. */
    private List<String> shownList() {
        return shownTexts(shownPage(activity, pager()));
    }

    @Test
    public void eachRankTabListsItsComicsInOrder() throws InterruptedException {
        open();
        // The tab layout's first child is the strip that holds one Tab view per rank.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.comics_rank_gather_tab_categories)).getChildAt(0);
        assertEquals(Arrays.asList("快看精选", "有妖气精选", "动漫之家精选"), shownTexts(strip));
        // the selected tab's text is larger, as the layout's tab attributes say
        assertEquals(16f, ((Tab) strip.getChildAt(0)).getTextView().getTextSize(), 0.01f);
        // 16 for the selected first tab and 14 for the others, in the units getTextSize returns.
        assertEquals(14f, ((Tab) strip.getChildAt(1)).getTextView().getTextSize(), 0.01f);
        // One row per tab: the three header titles in shown order, then the rank numbers 4, 5 and
        // 8, each with its comic, nine texts in all.
        String[][] expected = {
                // the top three in the header (second, first, third), then from the fourth on
                {"封神少年", "夏日告白", "龙骑少女", "4", "月下契约", "5", "星河守望者", "8", "荒岛求生记"},
                {"武道巅峰", "剑来风起", "迷雾古城", "4", "纸飞机来信", "5", "极速车神", "8", "毕业旅行"},
                {"时光便利店", "学生会长的秘密", "魔法学院废柴", "4", "恋爱脑研究所", "5", "食堂阿姨很忙", "8", "猫咪侦探社"}};
        for (int tab = 0; tab < 3; tab++) {
            strip.getChildAt(tab).performClick();
            final int shown = tab;
            // Waits both for the pager to switch and for the last expected text, index 8, so the
            // list is filled before it is read.
            waitFor(() -> pager().getCurrentItem() == shown && shownList().contains(expected[shown][8]));
            List<String> texts = shownList();
            for (int i = 1; i < expected[tab].length; i++) {
                // Each text must come after the previous one in layout order; indexOf is -1 for a
                // missing text, so a missing text after a present one fails.
                assertTrue(expected[tab][i] + " after " + expected[tab][i - 1],
                        texts.indexOf(expected[tab][i]) > texts.indexOf(expected[tab][i - 1]));
            }
            assertTrue(strip.getChildAt(tab).isSelected());
        }
        // Once the third tab is chosen, the first tab is no longer selected.
        assertFalse(strip.getChildAt(0).isSelected());
    }

    @Test
    public void withoutNetworkTheNoNetworkViewShowsAndItsRetryLoads() throws InterruptedException {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clears the active network before the screen opens, so its first load finds no
        // connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open();
        View noNetwork = activity.findViewById(R.id.comics_ll_no_network);
        assertTrue(noNetwork.isShown());
        // The no-network view takes the place of the pager, which is not shown at all.
        assertFalse(pager().isShown());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Clicking retry once a connected WiFi network is set hides that view at once, before any
        // answer comes back.
        noNetwork.performClick();
        assertFalse(noNetwork.isShown());
        waitFor(() -> shownList().contains("荒岛求生记"));
    }
}
