/*
 * Common base for the ballot pager's pages: setModel and release do nothing here, so subclasses
 * override them to bind and unbind data.
 */
package com.nornedex.comics.ballot.ballotlist.ui.card;

import android.content.Context;
import android.widget.FrameLayout;

import com.nornedex.comics.ballot.ballotlist.BallotListModel;

public class BaseCardView extends FrameLayout {
    public BaseCardView(Context context) {
        super(context);
    }

    public void setModel(BallotListModel model, int position) {
    }

    public void release() {

    }
}
