/*
 * Drives HistoryFragment, hosted in a bare FragmentActivity, against StubServer. Each test seeds a
 * user's reading history on the server, opens the fragment and waits for its list to load. It then
 * acts through real views: taps, long presses, select-all and the delete dialog. Results are
 * checked both in the singleton ComicListManager, which the fragment observes and the tests read
 * and change directly, and in the server's ReaderApi records. Rows are read only after idling the
 * main looper, so the RecyclerView has laid them out first.
 */
package com.nornedex.comics.history.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.nornedex.comics.R;
import com.nornedex.comics.bookshelf.history.ComicListManager;
import com.nornedex.comics.browser.BrowseActivity;
import com.nornedex.comics.pojo.Comic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stub.server.Catalogue;
import stub.server.ReaderApi;
import stub.server.StubServer;

import static android.os.Looper.getMainLooper;
import static com.nornedex.comics.browser.ReaderTests.login;
import static com.nornedex.comics.browser.ReaderTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The history shelf ("历史") against the stand-in: its list, the reader's record, bulk delete. */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    /**
     * Set anew by open() in each test; every helper below reads views through it.
     */
    private FragmentActivity activity;
    /**
     * The fragment's history RecyclerView; it is only valid after open() has committed the
     * fragment.
     */
    private RecyclerView list;

    /**
     * ComicListManager is a singleton that outlives each test's activity. Observers left by
     * earlier fragments are dropped, and its comic list is emptied, so counts and selections start
     * from zero.
     */
    @Before
    public void freshModel() {
        StubServer.start();
        ComicListManager.getInstance().deleteObservers();
        ComicListManager.getInstance().resetComics();
    }

    /** The stand-in's history of the user: these comics read in this order. */
    private static void read(String user, String... ids) {
        // Each id gets a record pointing at its first chapter, so a seeded comic always has a
        // history URL to continue from.
        for (String id : ids) {
            Catalogue.History history = new Catalogue.History();
            history.url = Catalogue.get().comic(id).chapters.get(0).url;
            // The order of the ids is the order they are put here; the tests expect the last id
            // given to be listed first.
            ReaderApi.historyOf(user).put(id, history);
        }
    }

    private void open() {
        activity = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow runs the transaction at once, so the fragment's view exists when the list is
        // looked up on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, HistoryFragment.newInstance()).commitNow();
        list = (RecyclerView) activity.findViewById(R.id.comics_mine_history_rv_list);
    }

    private View shown(int id) {
        return activity.findViewById(id);
    }

    /**
     * Returns the title text of the row bound at an adapter position.
     */
    private String title(int position) {
        // Lets pending layout and binding run on the main looper; before that,
        // findViewHolderForAdapterPosition may return null for a row that is in the adapter.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.comics_mine_history_item_tv_title)).getText().toString();
    }

    @Test
    public void listsWhatWasReadLatestFirstAndReadingPutsAComicOnTop() throws Exception {
        // login comes from ReaderTests; the user id also keys the server-side history seeded next.
        login("shelf-history");
        read("shelf-history", "1001", "1002", "1003");
        open();
        // Checked straight after opening: the loading view is up before the first response has
        // been handled.
        assertEquals(View.VISIBLE, shown(R.id.comics_ll_loading).getVisibility());
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        // Idles past the count reaching 3, so whatever hides the loading view has run before its
        // visibility is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, shown(R.id.comics_ll_loading).getVisibility());
        // Seeded as 1001, 1002, 1003, so 1003 is expected at the top.
        assertEquals(Catalogue.get().comic("1003").title, title(0));

        // what the reader does when a chapter of 1001 is read
        Comic comic = ComicListManager.getInstance().getComics().get(2);
        // Index 2 is 1001, the oldest of the three; its history is moved on to the second chapter,
        // as a reader would do.
        comic.history.url = Catalogue.get().comic("1001").chapters.get(1).url;
        // recordWatch is passed the current time in seconds, and the new chapter URL twice.
        ComicListManager.getInstance().recordWatch(comic, System.currentTimeMillis() / 1000, comic.history.url, comic.history.url);
        // Recording a read must reorder the shared list so that 1001 moves from position 2 to
        // position 0.
        waitUntil(() -> "1001".equals(ComicListManager.getInstance().getComics().get(0).id));
        assertEquals(Catalogue.get().comic("1001").title, title(0));
        // The count stays at 3: the comic is moved, not added again.
        assertEquals(3, list.getAdapter().getItemCount());
        // The new chapter URL must also reach the server's history for this user.
        assertEquals(comic.history.url, ReaderApi.historyOf("shelf-history").get("1001").url);

        // a tap continues reading it
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric records started activities instead of launching them; this reads the one the
        // row tap asked for.
        Intent reading = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowseActivity.class.getName(), reading.getComponent().getClassName());
        // The reader gets the whole Comic as a Serializable extra under "comic".
        assertEquals("1001", ((Comic) reading.getSerializableExtra("comic")).id);
    }

    @Test
    public void theIconOfAComicNotSubscribedSubscribesIt() throws Exception {
        login("shelf-sub");
        // Comic 1006 is read but, per the test name, not subscribed, so the row's continue icon
        // acts as a subscribe button.
        read("shelf-sub", "1006");
        open();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // Called only for its idle, so the row view exists before getChildAt(0) is used.
        title(0);
        list.getChildAt(0).findViewById(R.id.comics_mine_history_item_iv_continue).performClick();
        // Waits on the shared model because the subscription completes after a server round trip.
        waitUntil(() -> ComicListManager.getInstance().getComics().get(0).isSub);
        assertTrue(ReaderApi.subscriptionsOf("shelf-sub").contains("1006"));
    }

    /**
     * Long press enters selection mode, select-all marks every row, and confirming the dialog
     * deletes them all on the server and in the list.
     */
    @Test
    public void longPressSelectAllAndDeleteEmptiesTheHistory() throws Exception {
        login("shelf-delete");
        read("shelf-delete", "1004", "1005");
        open();
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // The returned title is ignored; the call is made for its looper idle, so row 0 is laid
        // out for the long press.
        title(0);

        // After the long press, selection mode must show both the selection header and the delete
        // button.
        longPressFirstRow();
        assertEquals(View.VISIBLE, shown(R.id.rl_selected_header).getVisibility());
        assertEquals(View.VISIBLE, shown(R.id.history_tv_delete).getVisibility());

        shown(R.id.tv_selected_all).performClick();
        // Select-all reaches every comic in the shared list, here the 2 that were loaded.
        assertEquals(2, ComicListManager.getInstance().getSelectedComics().size());
        shown(R.id.history_tv_delete).performClick();
        // Delete first opens a confirm dialog; only its confirm view goes on to the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.comics_dialog_tv_sure).performClick();

        // Waits on the server first, then on the fragment, since the view only changes after the
        // response is handled.
        waitUntil(() -> ReaderApi.historyOf("shelf-delete").isEmpty());
        waitUntil(() -> shown(R.id.history_ll_no_data).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        // After a completed delete, selection mode ends and its header is hidden.
        assertEquals(View.GONE, shown(R.id.rl_selected_header).getVisibility());
    }

    /**
     * With 150 comics selected, one delete removes only the first hundred in list order, both on
     * the server and in the shared list.
     */
    @Test
    public void deletingMoreThanAHundredRemovesHereOnlyTheHundredSent() throws Exception {
        login("shelf-delete-many");
        read("shelf-delete-many", "1004", "1005");
        open();
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        title(0);
        // Selection mode is entered before the extra comics are added, so select-all afterwards
        // covers all 150.
        longPressFirstRow();
        // more than the stand-in's catalogue holds: 148 more in the history, as if loaded
        for (int i = 0; i < 148; i++) {
            // Bare comics with made-up ids, added straight to the shared list as if further pages
            // had loaded.
            Comic comic = new Comic();
            comic.id = "x" + i;
            ComicListManager.getInstance().getComics().add(comic);
        }
        // The list now holds the 2 seeded comics at positions 0 and 1, then x0 to x147 at
        // positions 2 to 149.
        shown(R.id.tv_selected_all).performClick();
        shown(R.id.history_tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.comics_dialog_tv_sure).performClick();

        waitUntil(() -> shown(R.id.rl_selected_header).getVisibility() == View.GONE);
        assertTrue(ReaderApi.historyOf("shelf-delete-many").isEmpty());
        // Removing the first 100 takes positions 0 to 99, which are the two seeded comics and x0
        // to x97. That leaves x98 to x147: 50 comics.
        assertEquals(50, ComicListManager.getInstance().getComics().size());
        // The two seeded comics were among the hundred sent, which is why the server history above
        // is empty.
        assertEquals("x98", ComicListManager.getInstance().getComics().get(0).id);
    }

    @Test
    public void selectAllTakesInTheNextPageAndLaterPagesAfterDoneAreNotDeleted() throws Exception {
        login("shelf-delete-pages");
        // 24 comics, ids 1001 to 1024; the counts below expect pages of 9, giving 9, then 18, then
        // 24.
        String[] ids = new String[24];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = String.valueOf(1001 + i);
        }
        read("shelf-delete-pages", ids);
        open();
        // Only the first page is loaded at first.
        waitUntil(() -> list.getAdapter().getItemCount() == 9);
        title(0);
        longPressFirstRow();
        // Select-all is on while the second page arrives.
        shown(R.id.tv_selected_all).performClick();
        // the next page loads while all are selected: its comics are selected too
        list.smoothScrollBy(0, 20000);
        // Scrolling far down triggers the next page load; 9 plus 9 gives 18.
        waitUntil(() -> ComicListManager.getInstance().getComics().size() == 18);
        // The newly loaded 9 must join the selection while select-all is on, making 18 selected.
        assertEquals(18, ComicListManager.getInstance().getSelectedComics().size());

        // done, then the last page loads; a new long press selects only its row
        shown(R.id.tv_selected_complete).performClick();
        // After pressing done, selection mode is off, so the third page of 6 that loads now must
        // not come in selected.
        list.smoothScrollBy(0, 20000);
        waitUntil(() -> ComicListManager.getInstance().getComics().size() == 24);
        // Back to the top so that getChildAt(0), used by the long press, is the row at adapter
        // position 0.
        list.scrollToPosition(0);
        title(0);
        longPressFirstRow();
        // The earlier select-all must not carry over: the new long press selects exactly one
        // comic.
        assertEquals(1, ComicListManager.getInstance().getSelectedComics().size());
        shown(R.id.history_tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.comics_dialog_tv_sure).performClick();
        // Both conditions are awaited together, since the header can hide before the shared list
        // drops to 23.
        waitUntil(() -> shown(R.id.rl_selected_header).getVisibility() == View.GONE
                && ComicListManager.getInstance().getComics().size() == 23);
        // Only the one selected comic is removed on the server, 24 less 1.
        assertEquals(23, ReaderApi.historyOf("shelf-delete-pages").size());
    }

    /**
     * Simulates a long press on the first visible row.
     */
    private void longPressFirstRow() {
        View row = list.getChildAt(0);
        long down = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, at the row's centre in the list's coordinates, so the gesture
        // stays a press and no tap follows.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0));
        // Idling past the system long-press timeout lets the pending long-press callback fire.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
    }

    @Test
    public void loggedOutTheStandInRefusesAndThePageShowsItsEmptyView() throws Exception {
        // No login here, so the server has no user to answer for.
        open();
        waitUntil(() -> shown(R.id.history_ll_no_data).getVisibility() == View.VISIBLE);
        // The request fails, yet the fragment must end with an empty adapter and the shared list
        // untouched.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(ComicListManager.getInstance().getComics().isEmpty());
    }
}
