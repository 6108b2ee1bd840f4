/*
 * Checks through Robolectric that the chapter catalogue lists, sorts and opens chapters served by
 * the stub server. Each test builds the activity, waits for the load that runs off the main
 * thread, clicks its controls and reads back the chapterUrl of the Intent that it starts. The
 * helpers open, adapter and startedChapter do the shared set-up and read-back. The last test
 * passes the started Intent to a real BrowseActivity, so reading history that the reader writes is
 * seen by the catalogue when it resumes.
 */
package com.nornedex.comics.browser.catagolue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nornedex.comics.R;
import com.nornedex.comics.browser.BrowseActivity;
import com.nornedex.comics.browser.ReaderTests;
import com.nornedex.comics.pojo.Comic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stub.server.ReaderApi;

import static android.os.Looper.getMainLooper;
import static com.nornedex.comics.browser.ReaderTests.ID;
import static com.nornedex.comics.browser.ReaderTests.chapter;
import static com.nornedex.comics.browser.ReaderTests.intent;
import static com.nornedex.comics.browser.ReaderTests.login;
import static com.nornedex.comics.browser.ReaderTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseCatagolueActivityTest {

    /**
     * Builds and sets up the activity with the Intent made by ReaderTests.intent, then waits until
     * the chapter list has at least one row, so callers can assert on a filled list.
     */
    private static ActivityController<BrowseCatagolueActivity> open() throws Exception {
        ActivityController<BrowseCatagolueActivity> controller = Robolectric.buildActivity(BrowseCatagolueActivity.class,
                intent(RuntimeEnvironment.getApplication(), BrowseCatagolueActivity.class, null)).setup();
        final ChapterAdapter chapters = adapter(controller.get());
        // setup() returns before the chapters arrive, so without this wait the adapter would still
        // be empty; the final local lets the lambda reach the adapter.
        waitUntil(() -> chapters.getItemCount() > 0);
        return controller;
    }

    /**
     * Casts without any check: a list whose adapter is not yet set gives null here, and any other
     * adapter type throws ClassCastException.
     */
    private static ChapterAdapter adapter(BrowseCatagolueActivity activity) {
        return (ChapterAdapter) ((RecyclerView) activity.findViewById(R.id.browse_directory_frag_list)).getAdapter();
    }

    private static String startedChapter(BrowseCatagolueActivity activity) {
        // getNextStartedActivity takes the Intent off Robolectric's queue, so a second call sees
        // the next one started, or null.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowseActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("chapterUrl");
    }

    @Test
    public void showsTheChaptersSortReversesThemAndBeginOpensTheFirst() throws Exception {
        BrowseCatagolueActivity activity = open().get();
        ChapterAdapter chapters = adapter(activity);
        // Four chapters with chapter 1 in row 0, so the list first shows them in ascending order.
        assertEquals(4, chapters.getItemCount());
        assertEquals(chapter(1), chapters.getChapterUrl(0));
        assertEquals("更新至4话", ((TextView) activity.findViewById(R.id.browse_catagolue_update_cur_chapter)).getText().toString());

        Thread.sleep(600); // the sort control takes one click per 500 ms, and the load clicked it
        // One click flips the order, so row 0 now holds chapter 4, the last of the four.
        activity.findViewById(R.id.browse_catagolue_sort).performClick();
        assertEquals(chapter(4), chapters.getChapterUrl(0));

        // With nothing read yet, continue opens chapter 1, even though the list is reversed at
        // this point.
        activity.findViewById(R.id.browse_catagolue_continue).performClick();
        assertEquals(chapter(1), startedChapter(activity));
    }

    @Test
    public void aComicThatTheServerLacksShowsTheRetryView() throws Exception {
        Comic unknown = ReaderTests.comic();
        // Uses a copy of the test comic with an id the server has no comic for, so the chapter
        // request fails.
        unknown.id = "0";
        // Built here rather than through open(), which would wait for rows that never come.
        BrowseCatagolueActivity activity = Robolectric.buildActivity(BrowseCatagolueActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrowseCatagolueActivity.class).putExtra("comic", unknown)).setup().get();
        final View retry = activity.findViewById(R.id.comics_ll_no_network);
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        // The failed load leaves the adapter with no rows at all.
        assertEquals(0, adapter(activity).getItemCount());
    }

    @Test
    public void subscribeReachesTheStandIn() throws Exception {
        // A user name that no other test here logs in with, so its subscription list holds only
        // what this test adds.
        login("reader-sub");
        final BrowseCatagolueActivity activity = open().get();
        final View subscribe = activity.findViewById(R.id.browse_catagolue_subscribe);
        // The subscribe control is only clicked once it is visible; clicking while hidden would
        // test nothing.
        waitUntil(() -> subscribe.getVisibility() == View.VISIBLE);

        subscribe.performClick();
        // The control hides again once the subscription is stored, so the server record can be
        // read only after this wait.
        waitUntil(() -> subscribe.getVisibility() == View.GONE);
        assertEquals(ID, ReaderApi.subscriptionsOf("reader-sub").get(0));
    }

    @Test
    public void aLoggedInReadingIsRecordedAndContinueOpensIt() throws Exception {
        login("reader-read");
        ActivityController<BrowseCatagolueActivity> page = open();
        RecyclerView list = (RecyclerView) page.get().findViewById(R.id.browse_directory_frag_list);
        // Position 1 in ascending order is chapter 2; the setup's layout pass has already bound
        // the row's holder.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent reading = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(chapter(2), reading.getStringExtra("chapterUrl"));
        // Pauses the catalogue as leaving it for the reader would, so that resume() later takes
        // the path of a return to the screen.
        page.pause();

        // The reader is built from the exact Intent the catalogue started, so it gets the same
        // extras.
        ActivityController<BrowseActivity> reader = Robolectric.buildActivity(BrowseActivity.class, reading).setup();
        // Opening a chapter as a logged-in user writes this comic's entry, keyed by ID, into that
        // user's history on the server.
        waitUntil(() -> ReaderApi.historyOf("reader-read").containsKey(ID));
        assertEquals(chapter(2), ReaderApi.historyOf("reader-read").get(ID).url);
        // Moves the main looper's clock on four seconds so that delayed tasks the reader posted
        // run before its bottom menu is used.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        final BrowseBottomMenuContainer menu = (BrowseBottomMenuContainer) reader.get().findViewById(R.id.browse_detail_bottom_menu);
        waitUntil(menu::isLoadSuccessful);
        menu.findViewById(R.id.browse_bottom_next).performClick();
        // Next moves to chapter 3, and the single entry under ID takes the new url instead of a
        // second entry being added.
        waitUntil(() -> chapter(3).equals(ReaderApi.historyOf("reader-read").get(ID).url));
        // Takes the reader through its full teardown before the catalogue resumes, as leaving the
        // reader would.
        reader.pause().stop().destroy();

        page.resume();
        assertEquals("继续阅读", ((TextView) page.get().findViewById(R.id.browse_clopase_continue_look)).getText().toString());
        page.get().findViewById(R.id.browse_catagolue_continue).performClick();
        // Now continue opens chapter 3, from the history, and no longer the first chapter as in
        // the first test.
        assertEquals(chapter(3), startedChapter(page.get()));
    }
}
