/*
 * Exercises the subscriptions shelf in the home screen's bookshelf tab against the stub server:
 * listing and paging, pull-to-refresh, multi-select delete, pinning and the logged-out empty
 * views. `SubscribeModel` and `ComicListManager` are singletons that outlive each test, so
 * `freshModels` clears their observers and data before every test. Each test calls `openShelf`
 * first, which logs in, seeds that user's subscriptions on the server, opens the tab and waits for
 * the first page. Results come back on the main looper, so assertions that depend on the backend
 * go through `waitUntil`, which keeps idling that looper.
 */
package com.nornedex.comics.bookshelf;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.nornedex.comics.R;
import com.nornedex.comics.bookshelf.history.ComicListManager;
import com.nornedex.comics.home.HomeActivity;
import com.nornedex.comics.pojo.Comic;
import com.nornedex.comics.subscribe.model.SubscribeModel;
import com.nornedex.comics.widget.swipe.RefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;

import stub.server.Catalogue;
import stub.server.ReaderApi;
import stub.server.StubServer;

import static android.os.Looper.getMainLooper;
import static com.nornedex.comics.browser.ReaderTests.login;
import static com.nornedex.comics.browser.ReaderTests.waitUntil;
import static com.nornedex.comics.discover.Screens.pullDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The subscriptions shelf ("追漫") in the home screen's bookshelf tab, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfFragmentTest {

    /**
     * Always set by `openShelf`, which every test calls, so `end` can destroy it without a null
     * check.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private RecyclerView list;

    @Before
    public void freshModels() {
        StubServer.start();
        SubscribeModel.getInstance().deleteObservers();
        SubscribeModel.getInstance().clearSubscriptions();
        ComicListManager.getInstance().deleteObservers();
        // The model singletons keep their observers from earlier activities; removing them stops
        // destroyed screens from being notified.
        ComicListManager.getInstance().resetComics();
    }

    @After
    public void end() {
        controller.pause().stop().destroy();
    }

    /** Starts the home screen and taps the bookshelf button, with these comics subscribed. */
    private void openShelf(String user, String... ids) throws Exception {
        // With a null user nothing is seeded and `ids` is empty, so the wait below is for a size
        // of 0 and passes at once.
        if (user != null) {
            login(user);
            ReaderApi.subscriptionsOf(user).addAll(Arrays.asList(ids));
        }
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        home.findViewById(R.id.home_bottom_ib_book_shelf).performClick();
        list = (RecyclerView) home.findViewById(R.id.comics_subscribed_crv_list);
        // The first page holds at most nine comics: ten subscriptions load nine here and the tenth
        // only after scrolling.
        waitUntil(() -> SubscribeModel.getInstance().getSubscribedComics().size() == Math.min(ids.length, 9));
        // Advances the looper 600 ms so work posted after the load runs before any row is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private View shown(int id) {
        return home.findViewById(id);
    }

    private String title(int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.comics_subscribed_item_tv_title)).getText().toString();
    }

    private void assertDiscover() {
        // The discover tab is page 1 of the home pager, and its bottom button is selected along
        // with it.
        assertEquals(1, ((ViewPager) shown(R.id.view_pager)).getCurrentItem());
        assertTrue(shown(R.id.home_bottom_ib_discover).isSelected());
    }

    private void longPress(int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Touches are aimed at the row's centre in the list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding longer than the system's long-press timeout fires the long press before the up
        // event arrives.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsTheSubscriptionsAndScrollingLoadsTheNextPage() throws Exception {
        // Palette's work waits until the cover's callback is over and memory is trimmed, as on a busy
        // device: the bitmap that it reads must still be alive then
        ShadowPausedAsyncTask.overrideExecutor(task -> new Handler(getMainLooper()).post(() -> {
            // Each Palette task is posted to the main looper, so it runs during a later `idle`
            // rather than at once.
            Fresco.getImagePipeline().clearMemoryCaches();
            task.run();
        }));
        // Ten subscriptions, newest first: 1010 is at the top and 1001 is on the second page.
        openShelf("7101", "1010", "1009", "1008", "1007", "1006", "1005", "1004", "1003", "1002", "1001");
        assertEquals(Catalogue.get().comic("1010").title, title(0));
        // the source caption takes its cover's colour (Palette keeps 5 bits a channel)
        View source = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.comics_subscribed_item_tv_source);
        waitUntil(() -> source.getBackground() instanceof GradientDrawable);
        // Setting the low three bits of each channel on both sides makes the comparison ignore
        // what Palette drops. For example, channel values 0xA3 and 0xA0 both become 0xA7.
        assertEquals(Color.parseColor(Catalogue.get().comic("1010").color) | 0x070707, ((GradientDrawable) source.getBackground()).getColors()[1] | 0x070707);

        // Scrolling far past the end reaches the bottom and triggers loading the next page.
        list.smoothScrollBy(0, 5000);
        waitUntil(() -> SubscribeModel.getInstance().getSubscribedComics().size() == 10);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        // After ten comics the footer sits at position 10, so scrolling there binds both the last
        // comic and the footer.
        list.scrollToPosition(10);
        shadowOf(getMainLooper()).idle();
        assertEquals(Catalogue.get().comic("1001").title, title(9));

        // the last page ends in the footer, whose add button shows the discover tab
        list.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.home_book_shelf_sub_footer_rv_add).performClick();
        assertDiscover();
    }

    @Test
    public void pullToRefreshShowsAComicSubscribedSinceAndTheHeaderCloses() throws Exception {
        openShelf("7105", "1002", "1001");
        RefreshLayout pull = (RefreshLayout) shown(R.id.sub_swipe_container);
        // as when the shelf's view is made with the subscriptions already loaded
        pull.touchEnabled = true;
        // Added on the server only after the first load, so only a refresh can bring it in.
        ReaderApi.subscriptionsOf("7105").add("1003");
        pullDown(pull);
        waitUntil(() -> SubscribeModel.getInstance().getSubscribedComics().size() == 3);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(Catalogue.get().comic("1003").title, title(2));
        // The list is back at the top of its parent, meaning the refresh header has closed.
        assertEquals(0, list.getTop());
    }

    @Test
    public void longPressSelectAllDeleteUnsubscribesThemAndTheAddButtonShowsDiscover() throws Exception {
        openShelf("7102", "1003", "1002", "1001");
        longPress(0);
        // Selection mode shows its own header and bottom bar and hides the tab strip and the home
        // bottom bar; the checks after the delete confirm the reverse.
        assertEquals(View.VISIBLE, shown(R.id.rl_selected_header).getVisibility());
        assertEquals(View.VISIBLE, shown(R.id.home_ll_bottom).getVisibility());
        assertEquals(View.GONE, shown(R.id.base_tablayout).getVisibility());
        assertEquals(View.GONE, shown(R.id.home_bottom_ll_bar).getVisibility());

        shown(R.id.tv_selected_all).performClick();
        assertEquals(3, SubscribeModel.getInstance().getSelectedComics().size());
        shown(R.id.home_bottom_tv_delete).performClick();
        // Confirming the dialog is what sends the unsubscribe request.
        ShadowDialog.getLatestDialog().findViewById(R.id.comics_dialog_tv_sure).performClick();

        waitUntil(() -> ReaderApi.subscriptionsOf("7102").isEmpty());
        waitUntil(() -> shown(R.id.comics_subscribed_content_ll_no_subscribed).getVisibility() == View.VISIBLE);
        assertEquals(0, SubscribeModel.getInstance().getSubscribedComics().size());
        assertEquals(View.GONE, shown(R.id.home_ll_bottom).getVisibility());
        assertEquals(View.VISIBLE, shown(R.id.base_tablayout).getVisibility());
        assertEquals(View.VISIBLE, shown(R.id.home_bottom_ll_bar).getVisibility());

        shown(R.id.comics_subscribed_ll_add).performClick();
        assertDiscover();
    }

    @Test
    public void deletingMoreThanAHundredRemovesHereOnlyTheHundredSent() throws Exception {
        openShelf("7104", "1003", "1002", "1001");
        longPress(0);
        // more than the stand-in's catalogue holds: 147 more on the shelf, as if loaded
        for (int i = 0; i < 147; i++) {
            // Comics the server does not know, added only to the local list to push the selection
            // past a hundred.
            Comic comic = new Comic();
            comic.id = "x" + i;
            SubscribeModel.getInstance().getSubscribedComics().add(comic);
        }
        shown(R.id.tv_selected_all).performClick();
        shown(R.id.home_bottom_tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.comics_dialog_tv_sure).performClick();

        waitUntil(() -> shown(R.id.home_ll_bottom).getVisibility() == View.GONE);
        assertTrue(ReaderApi.subscriptionsOf("7104").isEmpty());
        // 150 comics are selected and 100 are sent and removed: the three real ones and x0 to x96
        // (97 more). That leaves x97 to x146, 50 comics, with x97 first.
        assertEquals(50, SubscribeModel.getInstance().getSubscribedComics().size());
        assertEquals("x97", SubscribeModel.getInstance().getSubscribedComics().get(0).id);
    }

    @Test
    public void pinMovesOneToTheTopHereAndOnTheStandIn() throws Exception {
        openShelf("7103", "1003", "1002", "1001");
        // Position 2 holds 1001, the oldest of the three.
        longPress(2);
        shown(R.id.home_bottom_tv_move).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Catalogue.get().comic("1001").title, title(0));
        assertEquals(View.GONE, shown(R.id.home_ll_bottom).getVisibility());
        // The server's order moves the pinned comic to the front and keeps the others in their
        // order.
        waitUntil(() -> ReaderApi.subscriptionsOf("7103").equals(Arrays.asList("1001", "1003", "1002")));
    }

    @Test
    public void loggedOutBothPagesShowTheirEmptyViews() throws Exception {
        openShelf(null);
        waitUntil(() -> shown(R.id.comics_subscribed_content_ll_no_subscribed).getVisibility() == View.VISIBLE);
        // The tab strip's first child holds the tab views, and tab 1 switches the inner pager to
        // the history page.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) shown(R.id.base_tablayout)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) shown(R.id.vp_content)).getCurrentItem());
        waitUntil(() -> shown(R.id.history_ll_no_data).getVisibility() == View.VISIBLE);
    }
}
