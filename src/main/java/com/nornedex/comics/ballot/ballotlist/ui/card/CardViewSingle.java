/*
 * Shows one ballot card whose single image is split into a left and a right half, and sends votes
 * through a SplitCardPresenter. A touch listener on the image stores the finger position in
 * touchPoint, and onClick then uses that point to decide which half was tapped. vote checks the
 * login itself, opening the account screen instead of voting when logged out. A side is recorded
 * only for a logged-in user, and once recorded, further taps on the image are ignored until
 * setModel clears it. As in the two-image card, the presenter updates counts, title selection and
 * result icons through the SplitCardView setters, and release detaches it.
 */
package com.nornedex.comics.ballot.ballotlist.ui.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nornedex.comics.R;
import com.nornedex.comics.ballot.ballotlist.BallotListModel;
import com.nornedex.comics.ballot.ballotlist.a.SplitCardView;
import com.nornedex.comics.ballot.ballotlist.b.SplitCardPresenter;
import com.nornedex.comics.ballot.ballotlist.ui.BallotProgress;
import com.nornedex.comics.ballot.ballotlist.ui.StrokeTextView;
import com.nornedex.comics.ballot.comment.ui.CommentActivity;
import com.nornedex.comics.image.ImageLoader;
import com.nornedex.comics.mine.account.ui.AccountActivity;
import com.nornedex.comics.pojo.BallotCard;
import com.nornedex.comics.utils.ToastUtils;
import com.nornedex.comics.utils.statistics.Analytics;
import com.nornedex.comics.widget.click.ViewClickHelper;
import com.jalmelio.account.PlatformLoginFactory;

public class CardViewSingle extends BaseCardView implements View.OnClickListener, SplitCardView {
    private SimpleDraweeView leftImage;
    private BallotProgress voteProgress;
    private TextView ticketsCountText;
    private TextView leftTicketsText;
    private TextView rightTicketsText;
    private TextView commentCountText;
    private StrokeTextView topTitle;
    private StrokeTextView bottomTitle;
    private TextView leftTitle;
    private TextView rightTitle;
    private ImageView leftResultImage;
    private ImageView rightResultImage;
    private View contentBg;

    private Context context;
    private SplitCardPresenter presenter;
    /**
     * 0 until a side is voted in this bind, then -1 for left or -2 for right. A non-zero value
     * blocks further image taps.
     */
    private int selectedOption = 0;
    /**
     * Null until the image is first touched. Its coordinates come from MotionEvent.getX/getY, so
     * they are relative to the image view.
     */
    private Point touchPoint;

    public CardViewSingle(Context context) {
        super(context);
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.ballot_card_single, this);
        bindViews(root);
        bindClickListeners();
    }

    /**
     * Resets both title selections and shows both result icons on each bind before deciding on the
     * result state, so the result section starts from the same point every time. The top and
     * bottom titles are hidden when their text is null or empty, since TextUtils.isEmpty covers
     * both.
     */
    private void bindData() {
        if (presenter.getCard() != null) {
            commentCountText.setText(presenter.getCommentsNum() + "");
            ticketsCountText.setText(presenter.getVotesNum() + "");
            leftTitle.setText(presenter.getLeftTitle());
            rightTitle.setText(presenter.getRightTitle());
            if (!TextUtils.isEmpty(presenter.getTitle())) {
                topTitle.setVisibility(VISIBLE);
                topTitle.setText(presenter.getTitle());
            } else {
                topTitle.setVisibility(GONE);
            }
            if (!TextUtils.isEmpty(presenter.getBottomTitle())) {
                bottomTitle.setVisibility(VISIBLE);
                bottomTitle.setText(presenter.getBottomTitle());
            } else {
                bottomTitle.setVisibility(GONE);
            }
            GenericDraweeHierarchy hierarchy = leftImage.getHierarchy();
            hierarchy.setPlaceholderImage(R.drawable.myballot_fake_cover);
            leftImage.setHierarchy(hierarchy);
            ImageLoader.loadUrl(leftImage, presenter.getLeftImageUrl());
            leftTitle.setSelected(false);
            rightTitle.setSelected(false);
            leftResultImage.setVisibility(View.VISIBLE);
            rightResultImage.setVisibility(View.VISIBLE);
            if (presenter.isLiked()) {
                showVoteResult();
                leftTicketsText.setText(presenter.getLeftVoteNum() + "票");
                // The right count is total minus left: 12 votes with 5 on the left shows "7票".
                rightTicketsText.setText((presenter.getVotesNum() - presenter.getLeftVoteNum()) + "票");
                voteProgress.setData(presenter.getCard());
            } else {
                hideVoteResult();
            }
        }
    }

    /**
     * Only the comment count and the image go through the click helper; the title views take no
     * taps.
     */
    private void bindClickListeners() {
        ViewClickHelper.setOnClickListener(commentCountText, this);
        ViewClickHelper.setOnClickListener(leftImage, this);
    }

    private void bindViews(View root) {
        presenter = new SplitCardPresenter();
        presenter.attachView(this);
        root.findViewById(R.id.ballot_card_iv_icon_comment).setOnClickListener(this);
        root.findViewById(R.id.ballot_card_tv_comment_count).setOnClickListener(this);
        root.findViewById(R.id.ballot_card_ll_comment).setOnClickListener(this);
        commentCountText = (TextView) root.findViewById(R.id.ballot_card_tv_comment_count);
        leftImage = (SimpleDraweeView) root.findViewById(R.id.ballot_card_content_iv_left);
        ticketsCountText = (TextView) root.findViewById(R.id.ballot_card_tv_count_tickets);
        topTitle = (StrokeTextView) root.findViewById(R.id.ballot_card_tv_top_title);
        bottomTitle = (StrokeTextView) root.findViewById(R.id.ballot_card_tv_btitle);
        leftTitle = (TextView) root.findViewById(R.id.ballot_card_tv_ltitle);
        rightTitle = (TextView) root.findViewById(R.id.ballot_card_tv_rtitle);
        voteProgress = (BallotProgress) root.findViewById(R.id.ballot_card_vote_progress_result);
        leftTicketsText = (TextView) root.findViewById(R.id.ballots_card_left_ticket);
        rightTicketsText = (TextView) root.findViewById(R.id.ballots_card_right_ticket);
        contentBg = root.findViewById(R.id.ballot_card_content_bg);
        rightResultImage = (ImageView) root.findViewById(R.id.ballot_card_vote_result_iv_right);
        leftResultImage = (ImageView) root.findViewById(R.id.ballot_card_vote_result_iv_left);
        // remember where the image was touched so the click can pick a side
        leftImage.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (touchPoint == null) {
                    touchPoint = new Point();
                }
                touchPoint.x = (int)event.getX();
                touchPoint.y = (int)event.getY();
                // Returning false leaves the touch unconsumed, so the image still receives the
                // click that onClick handles.
                return false;
            }
        });
    }

    /**
     * An image tap is handled only if the card is not yet voted on, no side was recorded in this
     * bind, and a touch point exists.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ballot_card_content_iv_left:
                if (!presenter.isLiked()) {
                    if (selectedOption != 0) {
                        return;
                    }
                    // No touch has been seen yet, so the side cannot be chosen.
                    if (touchPoint == null) {
                        return;
                    }
                    // a touch on the left half votes left, otherwise right
                    Rect rect = new Rect(0, 0, leftImage.getMeasuredWidth() / 2, leftImage.getHeight());
                    // Rect.contains includes the left edge and excludes the right one. With a
                    // measured width of 600, a touch at x=299 votes left and x=300 votes right.
                    if (rect.contains(touchPoint.x, touchPoint.y)) {
                        vote("left");
                        // The selection is recorded only when a vote was cast. After that, this
                        // view ignores taps on the image.
                        if (PlatformLoginFactory.getAccountService().isLoggedIn()) {
                            selectedOption = -1;
                            presenter.setVoteSide(selectedOption);
                        }
                    } else {
                        // Anything outside the left-half rectangle counts as right, including a
                        // touch at or below the image height.
                        vote("right");
                        if (PlatformLoginFactory.getAccountService().isLoggedIn()) {
                            selectedOption = -2;
                            presenter.setVoteSide(selectedOption);
                        }
                    }
                }
                break;
            case R.id.ballot_card_ll_comment:
            case R.id.ballot_card_iv_icon_comment:
            case R.id.ballot_card_tv_comment_count:
                Intent intent3 = new Intent(context, CommentActivity.class);
                intent3.putExtra("ballotId", presenter.getId());
                context.startActivity(intent3);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                break;
        }
    }

    /**
     * Clearing selectedOption first lets the image take taps again after this view is bound to a
     * card, even if a side was kept from an earlier bind. The rest follows the same order as the
     * two-image card: model, position, start, bindCard, then bindData.
     */
    @Override
    public void setModel(BallotListModel model, int position) {
        selectedOption = 0;
        presenter.setModel(model);
        presenter.setPosition(position);
        presenter.start();
        presenter.bindCard(position);
        bindData();
    }

    /**
     * When logged out, no vote and no analytics event are sent. onClick checks the login again
     * afterwards, so selectedOption also stays 0 in that case.
     */
    private void vote(String position) {
        if (!PlatformLoginFactory.getAccountService().isLoggedIn()) {
            Intent intent = new Intent(context, AccountActivity.class);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        } else {
            // Unlike the two-image card, the current card is passed along with the side string.
            presenter.vote(presenter.getCard(), position);
            Analytics.onEvent("Trace_Vote_CLICK_HX", "title", presenter.getTitle());
        }
    }

    /**
     * Marks the chosen side's title as selected and hides the other side's result icon. If the
     * position matches neither side, nothing is selected or hidden.
     */
    private void showVoteResult() {
        contentBg.setVisibility(View.VISIBLE);
        if ("left".equals(presenter.getPosition())) {
            rightResultImage.setVisibility(View.GONE);
            leftTitle.setSelected(true);
        }
        if ("right".equals(presenter.getPosition())) {
            rightTitle.setSelected(true);
            leftResultImage.setVisibility(View.GONE);
        }
        voteProgress.setVisibility(View.VISIBLE);
        leftTicketsText.setVisibility(View.VISIBLE);
        rightTicketsText.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the overlay, progress and split counts. The title selection and icons set in bindData
     * are left as they are.
     */
    private void hideVoteResult() {
        contentBg.setVisibility(View.GONE);
        voteProgress.setVisibility(View.GONE);
        leftTicketsText.setVisibility(View.GONE);
        rightTicketsText.setVisibility(View.GONE);
    }

    /**
     * Stops and detaches the presenter so no setter calls reach this view after the fragment drops
     * it.
     */
    @Override
    public void release() {
        presenter.stop();
        presenter.detachView(this);
    }

    @Override
    public void showMessageRes(int messageId) {
        ToastUtils.showToastResId(context, messageId);
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(context, msg);
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void setRightResultImageStatus(int status) {
        rightResultImage.setVisibility(status);
    }

    @Override
    public void setLeftResultImageStatus(int status) {
        leftResultImage.setVisibility(status);
    }

    /**
     * Lets the presenter mark the left title as the chosen side after a vote.
     */
    @Override
    public void setLeftTitleSelectedStatus(boolean select) {
        leftTitle.setSelected(select);
    }

    @Override
    public void setRightTitleSelectedStatus(boolean select) {
        rightTitle.setSelected(select);
    }

    @Override
    public void setLeftTicketsCountText(String text) {
        leftTicketsText.setText(text);
    }

    @Override
    public void setRightTicketsCountText(String text) {
        rightTicketsText.setText(text);
    }

    @Override
    public void setTicketsCountText(String text) {
        ticketsCountText.setText(text);
    }

    @Override
    public void setCommentCountText(String text) {
        commentCountText.setText(text);
    }

    /**
     * Hands the card to the progress bar, which draws the vote split from it.
     */
    @Override
    public void setProgress(BallotCard ballotCard) {
        voteProgress.setData(ballotCard);
    }

    @Override
    public void refreshCard() {
        showVoteResult();
    }
}
