package com.nornedex.comics.subscribe.model;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.pojo.Comic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.ReaderApi;
import stub.server.StubServer;

import static com.nornedex.comics.browser.ReaderTests.login;
import static com.nornedex.comics.browser.ReaderTests.waitUntil;
import static org.junit.Assert.assertEquals;

/**
 * The subscriptions shelf's model against the stand-in, in the steps that the shelf's presenters
 * take: the list a page at a time, bulk unsubscribe, pin to the top, and the logged-out refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscribeModelTest {

    private final SubscribeModel model = SubscribeModel.getInstance();
    private final List<Integer> events = new ArrayList<>();

    @Before
    public void freshModel() {
        StubServer.start();
        model.deleteObservers();
        model.clearSubscriptions();
        model.clearSelection();
        model.addObserver((o, arg) -> events.add(((ApiResult) arg).code));
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (Comic comic : model.getSubscribedComics()) {
            ids.add(comic.id);
        }
        return ids;
    }

    private void subscribed(String user, String... ids) {
        ReaderApi.subscriptionsOf(user).addAll(Arrays.asList(ids));
    }

    @Test
    public void listsTheSubscriptionsOfTheStandInPageByPage() throws Exception {
        login("shelf-list");
        subscribed("shelf-list", "1010", "1009", "1008", "1007", "1006", "1005", "1004", "1003", "1002", "1001");
        model.loadSubscriptions(true);
        waitUntil(() -> events.contains(2008));
        assertEquals(Arrays.asList("1010", "1009", "1008", "1007", "1006", "1005", "1004", "1003", "1002"), ids());

        model.loadSubscriptions(false);
        waitUntil(() -> events.contains(2013));
        assertEquals(10, ids().size());
        assertEquals("1001", ids().get(9));
    }

    @Test
    public void bulkUnsubscribeRemovesThemThereAndHere() throws Exception {
        login("shelf-unsub");
        subscribed("shelf-unsub", "1003", "1002", "1001");
        model.loadSubscriptions(true);
        waitUntil(() -> events.contains(2013));

        model.selectComic(model.getSubscribedComics().get(0));
        model.selectComic(model.getSubscribedComics().get(2));
        model.deleteComics("1003,1001");
        waitUntil(() -> events.contains(2019));
        model.removeSelected();
        assertEquals(Arrays.asList("1002"), ids());
        assertEquals(Arrays.asList("1002"), ReaderApi.subscriptionsOf("shelf-unsub"));
    }

    @Test
    public void pinMovesOneToTheTopThereAndHere() throws Exception {
        login("shelf-pin");
        subscribed("shelf-pin", "1003", "1002", "1001");
        model.loadSubscriptions(true);
        waitUntil(() -> events.contains(2013));

        Comic last = model.getSubscribedComics().get(2);
        model.moveToTop(last);
        model.reportHistory(last.id);
        assertEquals(Arrays.asList("1001", "1003", "1002"), ids());
        waitUntil(() -> "1001".equals(ReaderApi.subscriptionsOf("shelf-pin").get(0)));
        assertEquals(Arrays.asList("1001", "1003", "1002"), ReaderApi.subscriptionsOf("shelf-pin"));
    }

    @Test
    public void loggedOutTheStandInRefusesTheList() throws Exception {
        model.loadSubscriptions(true);
        waitUntil(() -> events.contains(2010));
        assertEquals(0, ids().size());
    }
}
