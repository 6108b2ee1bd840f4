/*
 * Drives one ballot card view for one list position, sharing the list's BallotListModel and also
 * observing the comment manager. setModel must come before start, and bindCard must come before
 * vote or any getter, since they all read the bound card. Every card presenter observes the same
 * model, so each result reaches all of them. Vote and comment events are acted on only when the
 * event's card maps to this presenter's position.
 */
package com.nornedex.comics.ballot.ballotlist.b;

import android.view.View;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.R;
import com.nornedex.comics.ballot.ballotlist.BallotListModel;
import com.nornedex.comics.ballot.ballotlist.a.CardItemView;
import com.nornedex.comics.ballot.comment.CommentManager;
import com.nornedex.comics.pojo.BallotCard;
import com.nornedex.comics.ui.base.BasePresenter;

import java.util.Observable;
import java.util.Observer;

public class CardPresenter extends BasePresenter<CardItemView> implements Observer {

    private BallotListModel model;
    private BallotCard card;
    private int position;
    /**
     * Set by the view before voting. -1 and -2 choose which side's count and result image change
     * on acceptance; any other value changes only the total.
     */
    private int voteSide;

    @Override
    public void start() {
        model.addObserver(this);
        CommentManager.getInstance().addObserver(this);
    }

    public void stop() {
        model.deleteObserver(this);
        CommentManager.getInstance().deleteObserver(this);
    }

    public void setModel(BallotListModel model) {
        this.model = model;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void bindCard(int position) {
        // Keeps a reference to the model's own card object, so changes made here and by the model
        // show up in both places.
        card = model.getCards().get(position);
    }

    @Override
    public void update(Observable o, Object arg) {
        ApiResult result = (ApiResult) arg;
        int index;
        String cardIdForComment;
        switch (result.code) {

            // voting is not open at this time
            case 8004:
                view.showMessageRes(R.string.common_wrong_time);
                break;

            // vote accepted
            case 8005:
                BallotCard cardForVote = (BallotCard) result.payload;
                // Finds the voted card by BallotCard's equals in the live list. If the list was
                // cleared or replaced in the meantime, nothing is updated.
                if (model.getCards().contains(cardForVote)) {
                    index = model.getCards().indexOf(cardForVote);
                    if (position == index) {
                        model.getCards().get(index).liked = cardForVote.liked;
                        // Counts are adjusted locally instead of reloading. With 10 votes, 4 on
                        // the left and voteSide -1, the card becomes 11 and 5, the side texts show
                        // 5 and 6 with the count suffix, and the total shows 11.
                        card.votesNum++;
                        if (voteSide == -1) {
                            card.leftVoteNum++;
                            view.setRightResultImageStatus(View.GONE);
                        }
                        // For -2 only the left image is hidden. The right count is derived as
                        // votesNum minus leftVoteNum, so raising votesNum alone raises it.
                        if (voteSide == -2) {
                            view.setLeftResultImageStatus(View.GONE);
                        }
                        view.showToast("投票成功~");
                        view.setLeftTicketCountText(card.leftVoteNum + "票");
                        view.setRightTicketCountText((card.votesNum - card.leftVoteNum) + "票");
                        view.setTicketCountText(card.votesNum + "");
                        view.setProgressData(card);
                        view.refreshCard();
                    }
                }
                break;

            // vote request failed
            case 8006:
                view.showMessageRes(R.string.common_network_err);
                break;

            // comment count changed
            case CommentManager.EVENT_LOAD_COMMENTS_SUCCESS:
                // Comment loads carry the card id in message, while deletions carry it in tag. An
                // id not in the list gives -1, which matches no valid position.
                cardIdForComment = result.message;
                index = model.indexOfCard(cardIdForComment);
                if (position == index && view != null) {
                    // The text shows the comment manager's current total, not the card's
                    // commentsNum field.
                    int commentCount = CommentManager.getInstance().getTotalCount();
                    view.setCommentCountText("" + commentCount);
                }
                break;

            case CommentManager.EVENT_DELETE_COMMENT_SUCCESS:
                cardIdForComment = result.tag;
                index = model.indexOfCard(cardIdForComment);
                if (position == index) {
                    int commentCount = CommentManager.getInstance().getTotalCount();
                    view.setCommentCountText("" + commentCount);
                }
                break;
        }
    }

    /**
     * The argument is passed to the model as the vote side, together with the bound card.
     */
    public void vote(String cardId) {
        model.vote(card, cardId);
    }

    public void setVoteSide(int voteSide) {
        this.voteSide = voteSide;
    }

    /**
     * These getters read the bound card directly and fail if bindCard has not run.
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

    public String getRightImageUrl() {
        return card.rightImageUrl;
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

}
