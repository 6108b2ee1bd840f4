/*
 * Tests the my-ballots screen against the stub server. A user logs in and votes for the right side
 * of a card from the current round through the API. The screen must then list that one card with
 * the vote counted. Tapping it opens the single-card detail, which must mark the right side as
 * chosen and show its ticket count. A second test makes the ballot API fail and checks that the
 * screen ends on its no-data view.
 */
package com.nornedex.comics.ballot.myballots.ui;

import static com.nornedex.comics.ballot.ballotlist.ui.fragment.BallotListFragmentTest.idle;
import static com.nornedex.comics.ballot.ballotlist.ui.fragment.BallotListFragmentTest.logIn;
import static com.nornedex.comics.ballot.ballotlist.ui.fragment.BallotListFragmentTest.round;
import static com.nornedex.comics.ballot.ballotlist.ui.fragment.BallotListFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nornedex.comics.ComicsUrls;
import com.nornedex.comics.R;
import com.nornedex.comics.http.ApiService2;
import com.nornedex.comics.http.RetrofitClient;
import com.nornedex.comics.pojo.BallotCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.BallotApi;

@RunWith(RobolectricTestRunner.class)
public class MyBallotsActivityTest {

    @Test
    public void myBallotsListTheVotedCardAndItsDetailShowsTheUsersSide() throws Exception {
        logIn("3301");
        BallotCard voted = round().get(1);
        // execute() sends the vote synchronously, so it is stored before the screen loads.
        RetrofitClient.getInstance().create(ApiService2.class)
                .addVote(ComicsUrls.getWishVoteAddUrl(), voted.id, "right").execute();

        MyBallotsActivity mine = Robolectric.buildActivity(MyBallotsActivity.class).setup().get();
        idle();
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.ballot_mine_rl_ballots);
        assertEquals(1, list.getAdapter().getItemCount());
        View item = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(voted.rtitle, text(item, R.id.ballot_card_tv_rtitle_single));
        // The count is the card's earlier votes plus this one, e.g. a card with 10 votes must show
        // 11.
        assertEquals((voted.votesNum + 1) + "", text(item, R.id.ballot_mine_tv_count_tickets));
        item.findViewById(R.id.ballot_mine_ll_content_single).performClick();

        Intent started = shadowOf(mine).getNextStartedActivity();
        assertEquals(BallotSingleDetailActivity.class.getName(), started.getComponent().getClassName());
        BallotSingleDetailActivity detail = Robolectric.buildActivity(BallotSingleDetailActivity.class, started).setup().get();
        assertTrue(detail.findViewById(R.id.ballot_card_tv_rtitle_detail).isSelected());
        assertFalse(detail.findViewById(R.id.ballot_card_tv_ltitle_detail).isSelected());
        assertEquals(View.GONE, detail.findViewById(R.id.ballot_detail_result_iv_left).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ballot_detail_result_iv_right).getVisibility());
        // Right-side tickets are the total minus the left side plus the new vote. For example, 10
        // total and 4 on the left give "7票".
        assertEquals((voted.votesNum - voted.leftVoteNum + 1) + "票", text(detail.getWindow().getDecorView(), R.id.ballots_detail_right_ticket));
    }

    @Test
    public void aServerErrorEndsTheLoadingInTheNoDataView() throws Exception {
        logIn("3302");
        BallotApi.down = true;
        try {
            MyBallotsActivity mine = Robolectric.buildActivity(MyBallotsActivity.class).setup().get();
            idle();
            // Both checks are needed: the error must end the loading view, not just show the empty
            // view over it.
            assertTrue(mine.findViewById(R.id.history_ll_no_data).isShown());
            assertFalse(mine.findViewById(R.id.comics_ll_loading).isShown());
        } finally {
            BallotApi.down = false;
        }
    }
}
