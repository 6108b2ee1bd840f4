/*
 * Robolectric tests of the discover feed fragment, hosted in a bare FragmentActivity on a tall
 * screen and fed by the stub server. setUp waits until the feed has rows, and the tests then read
 * its texts, click its banners, entrance icons and section headers, and check the Intents each one
 * starts. Two tests also build the screens those Intents open (the H5 page and the whole-section
 * list) from the Intents themselves. One test changes the shared Catalogue and undoes the change
 * in a finally block.
 */
package com.nornedex.comics.discover.recommend.ui;

import static com.nornedex.comics.discover.Screens.pullDown;
import static com.nornedex.comics.discover.Screens.shownTexts;
import static com.nornedex.comics.discover.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.nornedex.comics.R;
import com.nornedex.comics.browser.catagolue.BrowseCatagolueActivity;
import com.nornedex.comics.discover.classify.ui.CategoryActivity;
import com.nornedex.comics.discover.rank.ui.RankActivity;
import com.nornedex.comics.pojo.Comic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import stub.server.Catalogue;
import stub.server.StubServer;

/** The discover tab on a tall screen, so that the whole feed is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class RecommendFragmentTest {

    private FragmentActivity host;
    private RecyclerView feed;

    @Before
    public void setUp() throws InterruptedException {
        StubServer.start();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, RecommendFragment.newInstance()).commitNow();
        feed = (RecyclerView) host.findViewById(R.id.recommend_comics_rv_list);
        // Waits for both the data and a laid-out child, since the tests read visible rows.
        waitFor(() -> feed.getAdapter().getItemCount() > 0 && feed.getChildCount() > 0);
    }

    private Intent next() {
        // Takes the next started Intent off the host's queue, or null when none is left.
        return shadowOf(host).getNextStartedActivity();
    }

    /** The feed's row that shows the text. */
    private View row(String text) {
        // Only rows that are laid out are searched, so a text scrolled out of view gives an
        // AssertionError.
        for (int i = 0; i < feed.getChildCount(); i++) {
            if (shownTexts(feed.getChildAt(i)).contains(text)) {
                return feed.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void theFeedShowsTheStandInsSectionsAndBanners() {
        List<String> texts = shownTexts(feed);
        // the entrance row, then each section's header and comics, the most followed first
        assertEquals(Arrays.asList("分类", "榜单", "人气推荐", "查看全部", "夏日告白", "恋爱", "封神少年"), texts.subList(0, 7));
        assertTrue(texts.indexOf("最近更新") > texts.indexOf("人气推荐"));
        assertTrue(texts.indexOf("完结佳作") > texts.indexOf("最近更新"));
        assertTrue(texts.indexOf("学生会长的秘密") > texts.indexOf("完结佳作"));
        // The banner view's first child is its ViewPager, with one page for each of the three
        // banners.
        assertEquals(3, ((ViewPager) ((ViewGroup) host.findViewById(R.id.recommend_banner)).getChildAt(0)).getAdapter().getCount());
        assertFalse(host.findViewById(R.id.comics_ll_loading).isShown());
    }

    @Test
    public void eachBannerOpensItsScreen() {
        ViewPager pages = (ViewPager) ((ViewGroup) host.findViewById(R.id.recommend_banner)).getChildAt(0);
        Intent[] opened = new Intent[3];
        for (int i = 0; i < 3; i++) {
            pages.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < pages.getChildCount(); c++) {
                // The page shown is the child whose left edge equals the pager's scroll position;
                // only that one is clicked.
                if (pages.getChildAt(c).getLeft() == pages.getScrollX()) {
                    pages.getChildAt(c).performClick();
                }
            }
            // Each banner has to start an Intent, or opened[i] is null and the asserts below
            // throw.
            opened[i] = next();
        }
        assertEquals(BrowseCatagolueActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("夏日告白", ((Comic) opened[0].getSerializableExtra("comic")).title);
        assertEquals("recommend", opened[0].getStringExtra("from"));
        assertEquals(CategoryActivity.class.getName(), opened[1].getComponent().getClassName());
        // The category banner passes channel 1; the default 0 would show that the extra was
        // missing.
        assertEquals(1, opened[1].getIntExtra("channel", 0));
        assertEquals(ExtendActivity.class.getName(), opened[2].getComponent().getClassName());

        // the H5 page: its address in the web view, its title in the toolbar
        ExtendActivity page = Robolectric.buildActivity(ExtendActivity.class, opened[2]).setup().get();
        WebView web = (WebView) page.findViewById(R.id.recommend_extend_wv);
        assertEquals(StubServer.url("/tuijian/page"), shadowOf(web).getLastLoadedUrl());
        // The title is handed to the page's WebChromeClient by hand, since Robolectric's WebView
        // loads nothing.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "新作速递");
        assertEquals("新作速递", ((TextView) page.findViewById(R.id.comics_toolbar_title)).getText().toString());
    }

    @Test
    public void theEntranceRowOpensCategoriesAndRanks() {
        host.findViewById(R.id.recommend_item_entrance_iv_cate).performClick();
        assertEquals(CategoryActivity.class.getName(), next().getComponent().getClassName());
        host.findViewById(R.id.recommed_item_entrance_iv_rank).performClick();
        assertEquals(RankActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void viewAllListsTheWholeSection() throws InterruptedException {
        // a section that shows all of its comics has no "view all"
        assertFalse(row("完结佳作").performClick());

        row("人气推荐").performClick();
        Intent all = next();
        assertEquals(RecommendWholeActivity.class.getName(), all.getComponent().getClassName());
        RecommendWholeActivity whole = Robolectric.buildActivity(RecommendWholeActivity.class, all).setup().get();
        RecyclerView list = (RecyclerView) whole.findViewById(R.id.recommend_whole_rv_list);
        // 24 comics plus one extra row, and a child laid out so that its texts can be read.
        waitFor(() -> list.getAdapter().getItemCount() == 24 + 1 && list.getChildCount() > 0);
        List<String> texts = shownTexts(list);
        assertEquals(Arrays.asList("夏日告白", "连载至第4话"), texts.subList(0, 2));
        assertTrue(texts.indexOf("封神少年") > texts.indexOf("夏日告白"));
        assertEquals("人气推荐", ((TextView) whole.findViewById(R.id.comics_toolbar_title)).getText().toString());

        // Child 1 is the second comic, which the second text check shows is the one after the
        // first.
        list.getChildAt(1).performClick();
        Intent comic = shadowOf(whole).getNextStartedActivity();
        assertEquals("封神少年", ((Comic) comic.getSerializableExtra("comic")).title);
        assertEquals("recommend", comic.getStringExtra("from"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void onAPhoneAHeaderWithoutViewAllOpensNothing() {
        // scrolled down, the last header takes over the holder of a header that has "view all"
        for (int i = 0; i < 50 && !shownTexts(feed).contains("完结佳作"); i++) {
            // Scrolls 100 pixels at a time, up to 50 times, until the last header is laid out.
            feed.scrollBy(0, 100);
        }
        assertFalse(row("完结佳作").performClick());
        // No Intent was started, so the recycled header did not keep the view-all action of its
        // earlier section.
        assertNull(next());
    }

    @Test
    public void pullingDownShowsAComicAddedSince() throws InterruptedException {
        row("人气推荐").performClick();
        // next() consumes the Intent of the view-all click; the new comic is added only after this
        // list loaded its 24.
        RecommendWholeActivity whole = Robolectric.buildActivity(RecommendWholeActivity.class, next()).setup().get();
        RecyclerView list = (RecyclerView) whole.findViewById(R.id.recommend_whole_rv_list);
        waitFor(() -> list.getAdapter().getItemCount() == 24 + 1);

        Catalogue.Comic added = Catalogue.get().comics.get(0).copy();
        added.id = "9901";
        added.title = "新来的漫画";
        added.subNum = "999万";
        Catalogue.get().comics.add(added);
        try {
            // Both screens are pulled in turn: the feed must show the new comic, and the whole
            // list must grow to 25 plus the extra row.
            pullDown(host.findViewById(R.id.recommend_list_swipe_container));
            waitFor(() -> shownTexts(feed).contains("新来的漫画"));
            pullDown(whole.findViewById(R.id.recommend_whole_swipe_container));
            waitFor(() -> list.getAdapter().getItemCount() == 25 + 1 && shownTexts(list).contains("新来的漫画"));
        } finally {
            // Catalogue.get() is shared by later tests, so the copy is removed whatever happens.
            Catalogue.get().comics.remove(added);
        }
    }
}
