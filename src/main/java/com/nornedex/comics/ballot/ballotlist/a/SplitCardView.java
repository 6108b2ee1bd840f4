/*
 * Callbacks the split card presenter uses to redraw one ballot card after a vote or comment
 * change. Besides counts, progress and result images, it can mark either side's title as selected.
 */
package com.nornedex.comics.ballot.ballotlist.a;

import com.nornedex.comics.pojo.BallotCard;
import com.nornedex.comics.ui.base.ViewCallback;

public interface SplitCardView extends ViewCallback{


    void setProgress(BallotCard card);

    void setLeftTicketsCountText(String text);

    void setRightTicketsCountText(String text);

    void setTicketsCountText(String text);

    void setCommentCountText(String text);

    void setLeftResultImageStatus(int gone);

    void setRightResultImageStatus(int gone);

    void setLeftTitleSelectedStatus(boolean selected);

    void setRightTitleSelectedStatus(boolean selected);

    void refreshCard();
}
