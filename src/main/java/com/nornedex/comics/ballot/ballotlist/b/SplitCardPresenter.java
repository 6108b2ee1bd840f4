/*
 * Drives one split ballot card view the same way as the card presenter. It shares the list's
 * model, observes that model and the comment manager, and applies vote and comment events only
 * when their card maps to its own position. Unlike the plain card, a vote names its card
 * explicitly, and an accepted vote also marks the chosen side's title as selected. setModel must
 * precede start, and bindCard must precede the getters.
 */
package com.nornedex.comics.ballot.ballotlist.b;

import android.view.View;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.R;
import com.nornedex.comics.ballot.ballotlist.BallotListModel;
import com.nornedex.comics.ballot.ballotlist.a.SplitCardView;
import com.nornedex.comics.ballot.comment.CommentManager;
import com.nornedex.comics.pojo.BallotCard;
import com.nornedex.comics.ui.base.BasePresenter;

import java.util.Observable;
import java.util.Observer;

public class SplitCardPresenter extends BasePresenter<SplitCardView> implements Observer {

    private BallotListModel model;
    private BallotCard card;
    private int position;
    /**
     * Stays 0 until setVoteSide runs. After that, -1 or -2 selects the side updated on acceptance,
     * and any other value changes only the total.
     */
    private int voteSide = 0;

    @Override
    public void start() {
        model.addObserver(this);
        CommentManager.getInstance().addObserver(this);
    }

    public void stop() {
        model.deleteObserver(this);
        CommentManager.getInstance().deleteObserver(this);
    }

    /**
     * The card passed in, not necessarily the bound one, is voted for and comes back as the 8005
     * payload. The second argument is sent as the side.
     */
    public void vote(BallotCard card, String cardId) {
        model.vote(card,cardId);
    }


    private int indexOfCard(String cardId) {
        return model.indexOfCard(cardId);
    }

    public void setModel(BallotListModel model) {
        this.model = model;
    }

    public void bindCard(int position) {
        // Holds a reference to the model's card object, not a copy, so the vote updates below are
        // seen by the list as well.
        card = model.getCards().get(position);
    }

    public void setVoteSide(int voteSide) {
        this.voteSide = voteSide;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void update(Observable o, Object arg) {
        ApiResult result = (ApiResult) arg;
        int index;
        switch (result.code) {
            // comment count changed
            case CommentManager.EVENT_LOAD_COMMENTS_SUCCESS:
                // An early return skips the rest of update when the loaded comments belong to
                // another card or no view is attached.
                index = indexOfCard(result.message);
                if(!(position == index)|| view == null){
                    return;
                }
                int commentCount = CommentManager.getInstance().getTotalCount();
                view.setCommentCountText("" + commentCount);
                break;

            // voting is not open at this time
            case 8004:
                view.showMessageRes(R.string.common_wrong_time);
                break;

            case CommentManager.EVENT_DELETE_COMMENT_SUCCESS:
                // Deletions identify the card by tag rather than by message.
                index = indexOfCard(result.tag);
                if(position == index){
                    int totalCount = CommentManager.getInstance().getTotalCount();
                    view.setCommentCountText("" + totalCount);
                }
                break;

            // vote accepted
            case 8005:
                BallotCard cardForVote = (BallotCard) result.payload;
                // Looks up the payload by BallotCard's equals and reacts only if that card now
                // sits at this presenter's position, so a replaced list updates nothing.
                if (model.getCards().contains(cardForVote)) {
                    index = model.getCards().indexOf(cardForVote);
                    if (position == index) {
                        // Copies the liked flag set by the model into the list entry at that
                        // index.
                        model.getCards().get(index).liked = cardForVote.liked;

                        // With 7 votes, 3 on the left and voteSide -2, the total becomes 8 and the
                        // left count stays 3. The right text shows 5, the left result image is
                        // hidden and the right title is marked selected.
                        card.votesNum++;
                        if (voteSide == -1) {
                            card.leftVoteNum++;
                            view.setRightResultImageStatus(View.GONE);
                            view.setLeftTitleSelectedStatus(true);
                        }
                        if (voteSide == -2) {
                            view.setLeftResultImageStatus(View.GONE);
                            view.setRightTitleSelectedStatus(true);
                        }
                        // The fixed success toast, the count texts and the progress are applied
                        // for every side value, including 0.
                        view.showToast("投票成功~");
                        view.setLeftTicketsCountText(card.leftVoteNum + "票");
                        view.setRightTicketsCountText((card.votesNum - card.leftVoteNum)+ "票");
                        view.setTicketsCountText(card.votesNum+ "");
                        view.setProgress(card);
                        view.refreshCard();
                    }
                }
                break;

            // vote request failed
            case 8006:
                view.showMessageRes(R.string.common_network_err);
                break;
        }
    }


    /**
     * These getters read the bound card and fail before bindCard has run.
     */
    public int getVotesNum() {
        return card.votesNum;
    }

    public int getLeftVoteNum() {
        return card.leftVoteNum;
    }

    public int getCommentsNum() {
        return card.commentsNum;
    }

    public String getPosition() {
        return card.position;
    }

    public String getTitle() {
        return card.title;
    }

    public String getLeftImageUrl() {
        return card.leftImageUrl;
    }

    public String getId() {
        return card.id;
    }

    public boolean isLiked() {
        return card.liked;
    }

    public BallotCard getCard() {
        return card;
    }

    /**
     * These return the card's ltitle, rtitle and btitle fields as stored, and like the other
     * getters they need bindCard first.
     */
    public String getLeftTitle() {
        return card.ltitle;
    }

    public String getRightTitle() {
        return card.rtitle;
    }

    public String getBottomTitle() {
        return card.btitle;
    }
}
