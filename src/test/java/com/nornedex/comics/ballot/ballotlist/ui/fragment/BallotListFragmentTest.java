/*
 * Drives BallotListFragment in a bare AppCompatActivity against BallotApi on StubServer: loading a
 * round, voting logged in and logged out, a vote the server refuses, and the round-end update
 * dialog. The static helpers are public for reuse. round reads the same round through the app's
 * own Retrofit client, so assertions compare against what the server serves. BallotApi.votes gives
 * the server-side counts per card, with left at index 0 and right at index 1. Each test opens the
 * screen through open(), which keeps the controller so that @After can tear the activity down.
 */
package com.nornedex.comics.ballot.ballotlist.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.jalmelio.account.TokenStore;
import com.nornedex.comics.ComicsUrls;
import com.nornedex.comics.R;
import com.nornedex.comics.TestComicsApplication;
import com.nornedex.comics.ballot.ballotlist.ui.card.CardDoubleView;
import com.nornedex.comics.ballot.ballotlist.ui.card.CardViewSingle;
import com.nornedex.comics.ballot.ballotlist.ui.card.TimerView;
import com.nornedex.comics.ballot.ballotlist.ui.viewpager.VerticalViewPager;
import com.nornedex.comics.http.ApiService2;
import com.nornedex.comics.http.RetrofitClient;
import com.nornedex.comics.http.response.ApiResultResponse;
import com.nornedex.comics.mine.UserManager;
import com.nornedex.comics.mine.account.ui.AccountActivity;
import com.nornedex.comics.pojo.BallotCard;
import com.nornedex.comics.utils.PrefsUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stub.server.BallotApi;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BallotListFragmentTest {

    /** Runs the main looper until the app's requests have come back and what they post has run, and
     * then 2 s more of its time. */
    public static void idle() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // quiet counts consecutive rounds with nothing pending. A busy round sets it to -1, and
        // the loop's ++ brings it back to 0. Exit therefore needs 40 quiet rounds of 50 ms looper
        // time, which is 2 s. The 30 s wall-clock bound ends the loop regardless.
        for (int quiet = 0; quiet < 40 && System.currentTimeMillis() < end; quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (TestComicsApplication.requestsOut() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet = -1;
                Thread.sleep(10);
            }
        }
    }

    /** Logs a stand-in user in on this device. */
    public static void logIn(String userId) {
        // The server maps the token to the user id so it can accept the token, while TokenStore
        // keeps the same token on the app's side.
        StubServer.start().tokens.put("token-" + userId, userId);
        TokenStore.saveToken("token-" + userId);
    }

    /** The current round as the stand-in serves it, through the app's client. */
    public static List<BallotCard> round() throws Exception {
        StubServer.start();
        // execute() runs synchronously on the calling thread, so the list is ready on return.
        return RetrofitClient.getInstance().create(ApiService2.class).fetchBallots(ComicsUrls.getWishFeedsUrl())
                .execute().body().data.list;
    }

    private ActivityController<AppCompatActivity> host;
    private AppCompatActivity activity;

    @After
    public void close() {
        // host is only set by open(), so a test that failed before opening skips the teardown.
        if (host != null) {
            host.pause().stop().destroy();
        }
    }

    /** The ballot tab, on a screen of its own, once its round has loaded. */
    public static ActivityController<AppCompatActivity> openRound() throws InterruptedException {
        StubServer.start();
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // commitNow attaches the fragment synchronously, so its views exist before idle lets its
        // load run.
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, BallotListFragment.newInstance()).commitNow();
        idle();
        return host;
    }

    private VerticalViewPager open() throws InterruptedException {
        host = openRound();
        activity = host.get();
        return (VerticalViewPager) activity.findViewById(R.id.home_ballot_vp_card);
    }

    /** The pager's first card, a two-picture one. */
    public static CardDoubleView firstCard(VerticalViewPager pager) {
        // Returns the first CardDoubleView in child order, or null. Only the pages the pager
        // currently holds are searched.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof CardDoubleView) {
                return (CardDoubleView) pager.getChildAt(i);
            }
        }
        return null;
    }

    public static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void roundShowsTheStandInsCardsThenTheCountdown() throws Exception {
        List<BallotCard> round = round();
        VerticalViewPager pager = open();

        // There is one page more than there are cards, and the last page holds the countdown;
        // setCurrentItem(round.size()) moves to it.
        assertEquals(round.size() + 1, pager.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.comics_ll_loading).getVisibility());
        assertEquals(round.get(0).title, text(firstCard(pager), R.id.ballot_card_tv_title));
        pager.setCurrentItem(round.size());
        idle();
        // If several children were TimerViews, the last one found would be kept.
        TimerView timer = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof TimerView) {
                timer = (TimerView) pager.getChildAt(i);
            }
        }
        assertEquals("本轮票票还有", text(timer, R.id.ballot_time_tv_time_tips));
        assertEquals(View.GONE, activity.findViewById(R.id.solid_progress).getVisibility());
    }

    @Test
    public void loggedInVoteRaisesThatSidesCountOnTheCardAndOnTheStandIn() throws Exception {
        logIn("3101");
        BallotCard first = round().get(0);
        int[] before = BallotApi.votes(first.id);
        CardDoubleView card = firstCard(open());

        card.findViewById(R.id.ballot_card_content_iv_left).performClick();
        idle();

        // A left-side vote raises only index 0 on the server.
        assertEquals(before[0] + 1, BallotApi.votes(first.id)[0]);
        assertEquals(before[1], BallotApi.votes(first.id)[1]);
        // The card's left count and total both show the served values plus one.
        assertEquals((first.leftVoteNum + 1) + "票", text(card, R.id.ballots_card_left_ticket));
        assertEquals((first.votesNum + 1) + "", text(card, R.id.ballot_card_tv_count_tickets));
        assertEquals(View.VISIBLE, card.findViewById(R.id.ballot_card_vote_progress_result).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.ballot_card_vote_result_iv_right).getVisibility());
        assertEquals("投票成功~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void votingLoggedOutOpensLogin() throws Exception {
        // Saving a null token leaves the app logged out.
        TokenStore.saveToken(null);
        BallotCard first = round().get(0);
        int[] before = BallotApi.votes(first.id);
        CardDoubleView card = firstCard(open());

        card.findViewById(R.id.ballot_card_content_iv_right).performClick();
        idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), started.getComponent().getClassName());
        // The right count is unchanged on the server, so no vote request was sent.
        assertEquals(before[1], BallotApi.votes(first.id)[1]);
    }

    @Test
    public void loggedOutTapsOnAOnePictureCardOpenLoginEachTimeAndAClickWithNoTouchDoesNothing() throws Exception {
        TokenStore.saveToken(null);
        BallotCard second = round().get(1);
        int[] before = BallotApi.votes(second.id);
        VerticalViewPager pager = open();
        // The second page holds a one-picture card, which the loop below finds by type.
        pager.setCurrentItem(1);
        idle();
        View image = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof CardViewSingle) {
                image = pager.getChildAt(i).findViewById(R.id.ballot_card_content_iv_left);
            }
        }

        // a click that no touch came before, as from a keyboard
        image.performClick();
        idle();
        // No activity is started, so the card reacts only to clicks that follow a touch.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // the user backs out of login and taps again
        for (int i = 0; i < 2; i++) {
            // 600 ms of wall-clock time, not looper time, passes before each tap, and each of the
            // two taps must start login.
            Thread.sleep(600);
            // Arguments are downTime 0, eventTime 0, ACTION_DOWN, x 10, y 10, metaState 0: a press
            // inside the view just before the click.
            image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            image.performClick();
            idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(AccountActivity.class.getName(), started.getComponent().getClassName());
        }
        // Logged-out taps never reach the server's counts.
        assertArrayEquals(before, BallotApi.votes(second.id));
    }

    @Test
    public void secondVoteOnOneCardIsRefused() throws Exception {
        logIn("3102");
        BallotCard first = round().get(0);
        CardDoubleView card = firstCard(open());
        // the same user votes on another device while this one still shows the card open
        ApiService2 api = RetrofitClient.getInstance().create(ApiService2.class);
        // Voting once through the API stands for the other device. The second API vote below must
        // then come back as 400.
        api.addVote(ComicsUrls.getWishVoteAddUrl(), first.id, "right").execute();
        int[] before = BallotApi.votes(first.id);

        ApiResultResponse again = api.addVote(ComicsUrls.getWishVoteAddUrl(), first.id, "left").execute().body();
        // The on-screen click is refused as well: the counts, the shown total and the result view
        // stay as they were, and no toast appears.
        card.findViewById(R.id.ballot_card_content_iv_left).performClick();
        idle();

        assertEquals(400, again.code);
        assertEquals("已经投过票了", again.message);
        assertEquals(before[0], BallotApi.votes(first.id)[0]);
        assertEquals(first.votesNum + "", text(card, R.id.ballot_card_tv_count_tickets));
        assertEquals(View.GONE, card.findViewById(R.id.ballot_card_vote_progress_result).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginReloadsTheRoundAndItsEndRaisesOneUpdateDialogThatReloadsIt() throws Exception {
        TokenStore.saveToken(null);
        VerticalViewPager pager = open();
        PrefsUtils.setInt(activity, "home_selected_position", 2);
        logIn("3103");
        // notifyLoginSuccess makes the fragment reload its round. After idling, a click on the
        // first card votes and produces exactly one toast.
        UserManager.getInstance().notifyLoginSuccess();
        idle();
        firstCard(pager).findViewById(R.id.ballot_card_content_iv_left).performClick();
        idle();
        assertEquals(1, ShadowToast.shownToastCount());

        // Advancing the looper 25 hours takes the countdown past the round's end. Exactly one
        // dialog is shown, and the ballot_is_update flag stays true until the dialog is confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(25));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(PrefsUtils.getBoolean(activity, "ballot_is_update", false));
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("票票更新啦", text(update.getWindow().getDecorView(), R.id.comics_dialog_tv_title));
        update.findViewById(R.id.comics_dialog_tv_sure).performClick();
        // The loading view is checked before idle, so it must appear at the moment of the press.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.comics_ll_loading).getVisibility());
        idle();

        // After the reload completes, the flag is cleared and loading is hidden again.
        assertFalse(PrefsUtils.getBoolean(activity, "ballot_is_update", false));
        assertEquals(View.GONE, activity.findViewById(R.id.comics_ll_loading).getVisibility());
        // round() is called after the reload, so the page count is compared with the round the
        // server serves now.
        assertEquals(round().size() + 1, pager.getAdapter().getCount());
    }
}
