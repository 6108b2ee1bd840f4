/*
 * Robolectric tests of the search screen against the stub server: hot words, suggestions while
 * typing, results, history and the no-result state. open() builds the activity and waits for the
 * hot words, which load at the start, and the helpers look up views by id and test their
 * visibility. Searches start either through the search button, after the suggestions show, or
 * through the keyboard's search action. Some steps sleep real time because the search button takes
 * only one click per 500 ms and late answers must have a chance to arrive.
 */
package com.nornedex.comics.discover.search.ui;

import static com.nornedex.comics.discover.Screens.shownTexts;
import static com.nornedex.comics.discover.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.nornedex.comics.R;
import com.nornedex.comics.browser.catagolue.BrowseCatagolueActivity;
import com.nornedex.comics.discover.search.history.SearchHistoryDao;
import com.nornedex.comics.pojo.Comic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private ActivityController<SearchActivity> controller;
    private SearchActivity activity;

    @Before
    public void setUp() {
        StubServer.start();
    }

    /**
     * Also used to reopen the screen after it was destroyed, keeping the controller for that
     * teardown.
     */
    private void open() throws InterruptedException {
        controller = Robolectric.buildActivity(SearchActivity.class).setup();
        activity = controller.get();
        // the hot words come in at the start
        waitFor(() -> shown(R.id.comics_search_ll_hot_vords));
    }

    private boolean shown(int id) {
        // Checks the view's own visibility only, unlike isShown, which also looks at its parents.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private EditText input() {
        return (EditText) activity.findViewById(R.id.comics_search_set_search);
    }

    private View list(int id) {
        return activity.findViewById(id);
    }

    private void search(String word) throws InterruptedException {
        input().setText(word);
        // Typing shows the suggestions first; the button is clicked only after they appear.
        waitFor(() -> shown(R.id.search_suggest_content));
        activity.findViewById(R.id.comics_search_tv_search).performClick();
    }

    @Test
    public void typingShowsTheTitlesThatHoldTheText() throws InterruptedException {
        open();
        input().setText("星");
        // Waits for two suggestions in the adapter first, then for their texts once the rows are
        // laid out.
        waitFor(() -> ((RecyclerView) list(R.id.search_suggest_list)).getAdapter().getItemCount() == 2);
        waitFor(() -> shownTexts(list(R.id.search_suggest_list)).equals(Arrays.asList("星河守望者", "星语花开")));
        assertTrue(shown(R.id.search_suggest_content));
    }

    @Test
    public void searchListsTheMatchingComicsKeepsTheWordAndOpensAResult() throws InterruptedException {
        open();
        search("星");
        waitFor(() -> shown(R.id.comics_search_ll_content));
        waitFor(() -> shownTexts(list(R.id.comics_search_rv_list)).contains("星语花开"));
        assertTrue(shownTexts(list(R.id.comics_search_rv_list)).contains("星河守望者"));
        // After a search the button's text changes to the search_cancle string.
        assertEquals(activity.getString(R.string.search_cancle),
                ((TextView) activity.findViewById(R.id.comics_search_tv_search)).getText().toString());

        ((RecyclerView) list(R.id.comics_search_rv_list)).getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowseCatagolueActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("星河守望者", ((Comic) opened.getSerializableExtra("comic")).title);
        // A result opens the catalogue with the comic and "search" as its from extra.
        assertEquals("search", opened.getStringExtra("from"));

        // after a search the button cancels: it closes the screen (it takes one click per 500 ms)
        Thread.sleep(500);
        activity.findViewById(R.id.comics_search_tv_search).performClick();
        assertTrue(activity.isFinishing());

        // the word is kept when the screen closes and shown the next time
        controller.pause().stop().destroy();
        open();
        assertTrue(shown(R.id.comics_search_ll_history));
        assertEquals(Collections.singletonList("星"), shownTexts(list(R.id.comics_search_history_rv_list)));
    }

    @Test
    public void aNewSearchBeforeTheLastAnswersListsTheNewWordsComics() throws InterruptedException {
        open();
        input().setText("星");
        // The second search is sent before the first has answered, so an answer for the first word
        // arrives while the second is current.
        input().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        input().setText("武道巅峰");
        input().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> shown(R.id.comics_search_ll_content) && shownTexts(list(R.id.comics_search_rv_list)).contains("武道巅峰"));
        // The first word's comics never replace the second word's results.
        assertFalse(shownTexts(list(R.id.comics_search_rv_list)).contains("星河守望者"));
    }

    @Test
    public void hotWordsComeTenAtATimeAndATapSearchesOne() throws InterruptedException {
        open();
        View words = list(R.id.comics_search_fl);
        List<String> first = shownTexts(words);
        // Ten words show at a time, the first three in order of followers.
        assertEquals(10, first.size());
        assertEquals(Arrays.asList("夏日告白", "封神少年", "龙骑少女"), first.subList(0, 3));
        assertEquals(13f, ((TextView) ((ViewGroup) words).getChildAt(0)).getTextSize(), 0.01f);

        activity.findViewById(R.id.comics_search_change_batch).performClick();
        // One click on change batch shows the next ten, starting with a different word.
        assertEquals("武道巅峰", shownTexts(words).get(0));

        ((ViewGroup) words).getChildAt(0).performClick();
        // Tapping a hot word fills it into the input and searches it.
        assertEquals("武道巅峰", input().getText().toString());
        waitFor(() -> shown(R.id.comics_search_ll_content) && shownTexts(list(R.id.comics_search_rv_list)).contains("武道巅峰"));
        // the suggestions asked for by filling in the word don't cover the results, whenever they come
        Thread.sleep(300);
        // Sleeps 300 ms of real time and then idles, so a late suggestion answer gets a chance to
        // land before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(R.id.search_suggest_content));
    }

    @Test
    public void historyRowsGoOneByOneAndAllAtOnce() throws InterruptedException {
        // Saved before open() so that the screen shows these three words at the start.
        new SearchHistoryDao().saveAll(RuntimeEnvironment.getApplication(), Arrays.asList("龙", "猫", "星"));
        open();
        waitFor(() -> shownTexts(list(R.id.comics_search_history_rv_list)).equals(Arrays.asList("龙", "猫", "星")));

        RecyclerView history = (RecyclerView) list(R.id.comics_search_history_rv_list);
        history.getChildAt(1).findViewById(R.id.comics_search_history_item_iv_clear).performClick();
        // Clears the middle row, leaving the two others in their order, in the list and in the
        // stored history alike.
        waitFor(() -> shownTexts(history).equals(Arrays.asList("龙", "星")));
        assertEquals(Arrays.asList("龙", "星"), new SearchHistoryDao().loadRecent(activity));

        activity.findViewById(R.id.comics_search_history_clear).performClick();
        // Clearing all hides the whole history section and empties what the dao stores.
        assertFalse(shown(R.id.comics_search_ll_history));
        assertEquals(Collections.emptyList(), new SearchHistoryDao().loadRecent(activity));
    }

    @Test
    public void aWordWithNoMatchShowsTheNoResultView() throws InterruptedException {
        open();
        search("没有这部漫画");
        // Only the no-result view shows; the result content stays hidden.
        waitFor(() -> shown(R.id.comics_search_ll_no_result));
        assertFalse(shown(R.id.comics_search_ll_content));
    }

    @Test
    public void anEmptySearchIsNotSent() throws InterruptedException {
        open();
        // An empty input gives a toast, and after 300 ms and idling neither results, no-result nor
        // no-network views have shown.
        input().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(activity.getString(R.string.search_keyword_null), ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(R.id.comics_search_ll_content));
        assertFalse(shown(R.id.comics_search_ll_no_result));
        assertFalse(shown(R.id.comics_ll_no_network));
    }
}
