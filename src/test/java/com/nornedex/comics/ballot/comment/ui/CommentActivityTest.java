/*
 * Drives the ballot comment screen under Robolectric against a stub HTTP backend, checking
 * posting, liking, deleting, the logged-out path and paging. Every call to the backend goes
 * through the shared Retrofit client, so `logIn` decides which user each request acts as; `post`
 * logs in as the author, and a test must log in again as the viewer before opening the screen. The
 * static helpers borrowed from `BallotListFragmentTest` open the voting round and idle the looper.
 * `open` and `row` wrap building the activity and finding a rendered comment row.
 */
package com.nornedex.comics.ballot.comment.ui;

import static com.nornedex.comics.ballot.ballotlist.ui.fragment.BallotListFragmentTest.firstCard;
import static com.nornedex.comics.ballot.ballotlist.ui.fragment.BallotListFragmentTest.idle;
import static com.nornedex.comics.ballot.ballotlist.ui.fragment.BallotListFragmentTest.logIn;
import static com.nornedex.comics.ballot.ballotlist.ui.fragment.BallotListFragmentTest.openRound;
import static com.nornedex.comics.ballot.ballotlist.ui.fragment.BallotListFragmentTest.round;
import static com.nornedex.comics.ballot.ballotlist.ui.fragment.BallotListFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.jalmelio.account.TokenStore;
import com.nornedex.comics.ComicsUrls;
import com.nornedex.comics.R;
import com.nornedex.comics.ballot.comment.CommentManager;
import com.nornedex.comics.ballot.ballotlist.ui.card.CardDoubleView;
import com.nornedex.comics.http.ApiService2;
import com.nornedex.comics.http.RetrofitClient;
import com.nornedex.comics.mine.account.ui.AccountActivity;
import com.nornedex.comics.ballot.ballotlist.ui.viewpager.VerticalViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.server.CommentApi;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    /**
     * Set by `open`; it is torn down after each test.
     */
    private ActivityController<CommentActivity> screen;
    /**
     * Only the first test opens the round screen, so this stays null elsewhere and `close` checks
     * for that.
     */
    private ActivityController<AppCompatActivity> round;

    /**
     * Runs the lifecycle to destroy on both screens, so no activity carries over into the next
     * test.
     */
    @After
    public void close() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (round != null) {
            round.pause().stop().destroy();
        }
    }

    /**
     * `idle` after `setup` lets the first page of comments come back and bind before the caller
     * looks for rows.
     */
    private CommentActivity open(Intent intent) throws InterruptedException {
        screen = Robolectric.buildActivity(CommentActivity.class, intent).setup();
        idle();
        return screen.get();
    }

    private CommentActivity open(String ballotId) throws Exception {
        return open(new Intent().putExtra("ballotId", ballotId));
    }

    /** A comment that this user posts from another device. */
    private static void post(String userId, String ballotId, String text) throws Exception {
        // The request below runs as this user, so the caller's login is replaced.
        logIn(userId);
        RetrofitClient.getInstance().create(ApiService2.class)
                .postComment(ComicsUrls.getWishCommentAddUrl(), ballotId, text).execute();
    }

    /** The row that shows this comment. */
    private static View row(CommentActivity activity, String comment) {
        // Rows exist only for visible positions, so each position is scrolled into view and 20 ms
        // of looper time runs to lay it out and bind it before its holder is read. The result is
        // null when no bound row shows the text, which the delete test relies on.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.ballot_comment_rv_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && comment.equals(text(holder.itemView, R.id.ballot_comment_item_tv_content))) {
                return holder.itemView;
            }
        }
        return null;
    }

    @Test
    public void postedCommentListsWithItsAuthorAndRaisesTheBallotsCount() throws Exception {
        logIn("3201");
        RetrofitClient.getInstance().create(ApiService2.class).updateNickname(ComicsUrls.getUserUpdateUrl(), "左派").execute();
        round = openRound();
        CardDoubleView card = firstCard((VerticalViewPager) round.get().findViewById(R.id.home_ballot_vp_card));
        // The card's count before posting is the base for all three checks below.
        int before = Integer.parseInt(text(card, R.id.ballot_card_tv_comment_count));
        card.findViewById(R.id.ballot_card_iv_icon_comment).performClick();
        // Opens the screen from the very intent that the card's comment icon started, so the
        // extras the card passes are what is tested.
        CommentActivity activity = open(shadowOf(round.get()).getNextStartedActivity());

        activity.findViewById(R.id.ballot_comment_tv_input).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.ballot_comment_et_input)).setText("左边<b>更好看</b>");
        input.findViewById(R.id.ballot_comment_iv_send).performClick();
        idle();

        View row = row(activity, "左边b更好看b");
        assertEquals("左派", text(row, R.id.ballot_comment_item_tv_user_name));
        // One post raises the count in three places: the screen title, the card back on the round
        // screen, and the round's data.
        assertEquals("评论(" + (before + 1) + ")", text(activity.getWindow().getDecorView(), R.id.comment_title_total_tv));
        assertEquals((before + 1) + "", text(card, R.id.ballot_card_tv_comment_count));
        assertEquals(before + 1, round().get(0).commentsNum);
    }

    @Test
    public void likeThenUnlikeChangesTheCountByOneEachWayAndASecondLikeIsRefused() throws Exception {
        String ballotId = round().get(1).id;
        post("3202", ballotId, "右边赢");
        // A user other than the author, so the like is not on one's own comment.
        logIn("3203");
        CommentActivity activity = open(ballotId);
        View row = row(activity, "右边赢");
        View heart = row.findViewById(R.id.ballot_comment_item_liv_fabulous);

        heart.performClick();
        idle();
        assertEquals("1", text(row, R.id.ballot_comment_item_tv_count));
        assertTrue(heart.isSelected());
        // Real wall-clock time passes between taps; `idle` only advances the looper.
        Thread.sleep(600);
        heart.performClick();
        idle();
        assertEquals("0", text(row, R.id.ballot_comment_item_tv_count));
        // Taken as the comment just liked and unliked, so the backend's like count can be checked
        // directly.
        String id = CommentManager.getInstance().getComments().get(0).id;
        assertEquals(0, CommentApi.likes(id));

        // liked on another device meanwhile: this screen still offers the like
        RetrofitClient.getInstance().create(ApiService2.class).postCommentLike(ComicsUrls.getWishCommentLikeUrl(), id).execute();
        Thread.sleep(600);
        heart.performClick();
        idle();
        assertEquals("已经赞过了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, CommentApi.likes(id));
    }

    @Test
    public void ownCommentShowsDeleteAndGoesAwayOthersShowNone() throws Exception {
        String ballotId = round().get(2).id;
        post("3204", ballotId, "我的评论");
        post("3205", ballotId, "别人的评论");
        logIn("3204");
        CommentActivity activity = open(ballotId);
        // Read after both posts, so it already counts the comment that is about to be deleted.
        int total = round().get(2).commentsNum;

        assertEquals(View.GONE, row(activity, "别人的评论").findViewById(R.id.ballot_comment_item_tv_delete).getVisibility());
        View delete = row(activity, "我的评论").findViewById(R.id.ballot_comment_item_tv_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        idle();

        // Null here means no bound row shows the deleted text any more.
        assertEquals(null, row(activity, "我的评论"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("评论(" + (total - 1) + ")", text(activity.getWindow().getDecorView(), R.id.comment_title_total_tv));
        assertEquals(total - 1, round().get(2).commentsNum);
    }

    @Test
    public void postingLoggedOutOpensLogin() throws Exception {
        // With a null token no user is logged in, so tapping the input opens the login screen
        // instead of the input dialog.
        TokenStore.saveToken(null);
        CommentActivity activity = open(round().get(0).id);

        activity.findViewById(R.id.ballot_comment_tv_input).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        String ballotId = round().get(3).id;
        // Twelve comments with a first page of ten leave two for a second page.
        for (int i = 1; i <= 12; i++) {
            post("3206", ballotId, "第" + i + "条");
        }
        CommentActivity activity = open(ballotId);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.ballot_comment_rv_list);
        assertEquals(10, list.getAdapter().getItemCount());

        // Reaching the last loaded row triggers the next page load, bringing the count from 10 to
        // 12.
        list.smoothScrollToPosition(9);
        idle();

        assertEquals(12, list.getAdapter().getItemCount());
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        // `row` finds this comment only if the second page has been merged into the list.
        assertEquals("第1条", text(row(activity, "第1条"), R.id.ballot_comment_item_tv_content));
    }
}
