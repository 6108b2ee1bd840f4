/*
 * Callbacks a card presenter uses to redraw one ballot card after a vote or comment change: ticket
 * counts, progress, result images and comment count.
 */
package com.nornedex.comics.ballot.ballotlist.a;

import com.nornedex.comics.pojo.BallotCard;
import com.nornedex.comics.ui.base.ViewCallback;

public interface CardItemView extends ViewCallback {
    void refreshCard();

    void setLeftResultImageStatus(int visible);

    void setRightResultImageStatus(int visible);

    void setCommentCountText(String text);

    void setProgressData(BallotCard card);

    void setLeftTicketCountText(String text);

    void setRightTicketCountText(String text);

    void setTicketCountText(String text);
}
