/*
 * Shows one two-image ballot card and routes its taps through a CardPresenter. The constructor
 * inflates the layout, creates the presenter and attaches this view to it. setModel then hands the
 * presenter the model and position, starts it, binds the card, and fills the views in bindData. A
 * tap on either image votes for that side when the user is logged in and has not voted yet, and
 * opens the account screen when logged out. A tap on the comment area opens the comment screen for
 * this ballot. After a vote the presenter calls back through the CardItemView setters to update
 * counts, result icons and progress, and release stops and detaches it.
 */
package com.nornedex.comics.ballot.ballotlist.ui.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nornedex.comics.R;
import com.nornedex.comics.ballot.ballotlist.BallotListModel;
import com.nornedex.comics.ballot.ballotlist.a.CardItemView;
import com.nornedex.comics.ballot.ballotlist.b.CardPresenter;
import com.nornedex.comics.ballot.ballotlist.ui.BallotProgress;
import com.nornedex.comics.ballot.comment.ui.CommentActivity;
import com.nornedex.comics.image.ImageLoader;
import com.nornedex.comics.mine.account.ui.AccountActivity;
import com.nornedex.comics.pojo.BallotCard;
import com.nornedex.comics.utils.ToastUtils;
import com.nornedex.comics.utils.statistics.Analytics;
import com.nornedex.comics.widget.click.ViewClickHelper;
import com.jalmelio.account.PlatformLoginFactory;

public class CardDoubleView extends BaseCardView implements View.OnClickListener, CardItemView {
    private SimpleDraweeView leftImage;
    private SimpleDraweeView rightImage;
    private BallotProgress voteProgress;
    private TextView ticketCountText;
    private TextView leftTicketText;
    private TextView rightTicketText;
    private TextView titleText;
    private TextView commentCountText;
    private ImageView leftResultImage;
    private ImageView rightResultImage;
    private View contentBg;

    private Context context;
    private CardPresenter presenter;
    /**
     * Side recorded for the presenter: 0 means none, -1 left and -2 right. It is set back to 0
     * when a tap leads to the login screen.
     */
    private int selectedOption = 0;

    public CardDoubleView(Context context) {
        super(context);
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.ballot_card_double, this);
        bindViews(root);
        bindClickListeners();
    }

    /**
     * Does nothing until the presenter holds a card. The placeholder cover is set on both
     * hierarchies before the URLs load, so an empty cover shows while each image downloads.
     */
    private void bindData() {
        if (presenter.getCard() != null) {
            commentCountText.setText(presenter.getCommentsNum() + "");
            ticketCountText.setText(presenter.getVotesNum() + "");
            titleText.setText(presenter.getTitle());
            GenericDraweeHierarchy hierarchy = leftImage.getHierarchy();
            hierarchy.setPlaceholderImage(R.drawable.myballot_fake_cover);
            leftImage.setHierarchy(hierarchy);
            hierarchy = rightImage.getHierarchy();
            hierarchy.setPlaceholderImage(R.drawable.myballot_fake_cover);
            rightImage.setHierarchy(hierarchy);
            ImageLoader.loadUrl(leftImage, presenter.getLeftImageUrl());
            ImageLoader.loadUrl(rightImage, presenter.getRightImageUrl());
            // Once the ballot is voted on, the result overlay, split counts and progress bar are
            // shown; otherwise the overlay is hidden so both images stay tappable.
            if (presenter.isLiked()) {
                showVoteResult();
                leftTicketText.setText(presenter.getLeftVoteNum() + "票");
                // The right count is derived, not read: with 10 votes in all and 4 on the left,
                // this shows "6票".
                rightTicketText.setText((presenter.getVotesNum() - presenter.getLeftVoteNum()) + "票");
                voteProgress.setData(presenter.getCard());
            } else {
                hideVoteResult();
            }
        }
    }

    /**
     * Both images and the comment count route to onClick through the shared click helper.
     */
    private void bindClickListeners() {
        ViewClickHelper.setOnClickListener(commentCountText, this);
        ViewClickHelper.setOnClickListener(leftImage, this);
        ViewClickHelper.setOnClickListener(rightImage, this);

    }

    /**
     * The presenter is created and attached here, before any view is found, so it exists by the
     * time setModel runs. The comment icon, count and container all lead to the same onClick
     * branch.
     */
    private void bindViews(View root) {
        presenter = new CardPresenter();
        presenter.attachView(this);
        root.findViewById(R.id.ballot_card_iv_icon_comment).setOnClickListener(this);
        root.findViewById(R.id.ballot_card_tv_comment_count).setOnClickListener(this);
        root.findViewById(R.id.ballot_card_ll_comment).setOnClickListener(this);
        commentCountText = (TextView) root.findViewById(R.id.ballot_card_tv_comment_count);
        leftImage = (SimpleDraweeView) root.findViewById(R.id.ballot_card_content_iv_left);
        rightImage = (SimpleDraweeView) root.findViewById(R.id.ballot_card_content_iv_right);
        ticketCountText = (TextView) root.findViewById(R.id.ballot_card_tv_count_tickets);
        titleText = (TextView) root.findViewById(R.id.ballot_card_tv_title);
        voteProgress = (BallotProgress) root.findViewById(R.id.ballot_card_vote_progress_result);
        leftTicketText = (TextView) root.findViewById(R.id.ballots_card_left_ticket);
        rightTicketText = (TextView) root.findViewById(R.id.ballots_card_right_ticket);
        contentBg = root.findViewById(R.id.ballot_card_content_bg);
        rightResultImage = (ImageView) root.findViewById(R.id.ballot_card_vote_result_iv_right);
        leftResultImage = (ImageView) root.findViewById(R.id.ballot_card_vote_result_iv_left);

    }

    /**
     * The login and comment branches cast context to Activity for the slide animation, so the view
     * must be built with an Activity context.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ballot_card_content_iv_left:
                if (!PlatformLoginFactory.getAccountService().isLoggedIn()) {
                    Intent intent = new Intent(context, AccountActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                    selectedOption = 0;
                } else if (!presenter.isLiked()) {
                    vote("left");
                    selectedOption = -1;
                    presenter.setVoteSide(selectedOption);
                }
                break;
            case R.id.ballot_card_content_iv_right:
                if (!PlatformLoginFactory.getAccountService().isLoggedIn()) {
                    Intent intent = new Intent(context, AccountActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                    selectedOption = 0;
                } else if (!presenter.isLiked()) {
                    vote("right");
                    selectedOption = -2;
                    presenter.setVoteSide(selectedOption);
                }
                break;
            // The three comment ids share one branch, which passes the ballot id to the comment
            // screen under the key "ballotId".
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
     * Order matters: the model and position must be set before start and bindCard, and bindData
     * runs last because it reads the card that bindCard selected.
     */
    @Override
    public void setModel(BallotListModel model, int position) {
        presenter.setModel(model);
        presenter.setPosition(position);
        presenter.start();
        presenter.bindCard(position);
        bindData();
    }

    /**
     * Sends the side as the string "left" or "right" and logs a vote click event tagged with the
     * ballot title.
     */
    private void vote(String position) {
        presenter.vote(position);
        Analytics.onEvent("Trace_Vote_CLICK_HX", "title", presenter.getTitle());
    }

    /**
     * Uses presenter.getPosition() to hide the result icon of the side not chosen. This method
     * only hides icons, so if the position is neither "left" nor "right", both icons keep their
     * current state.
     */
    private void showVoteResult() {
        contentBg.setVisibility(View.VISIBLE);
        if ("left".equals(presenter.getPosition())) {
            rightResultImage.setVisibility(View.GONE);
        }
        if ("right".equals(presenter.getPosition())) {
            leftResultImage.setVisibility(View.GONE);
        }
        voteProgress.setVisibility(View.VISIBLE);
        leftTicketText.setVisibility(View.VISIBLE);
        rightTicketText.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the overlay, the progress bar and both split counts. The result icons are left as they
     * are.
     */
    private void hideVoteResult() {
        contentBg.setVisibility(View.GONE);
        voteProgress.setVisibility(View.GONE);
        leftTicketText.setVisibility(View.GONE);
        rightTicketText.setVisibility(View.GONE);
    }

    /**
     * Stops the presenter and detaches this view so the presenter no longer calls back into it.
     * The fragment calls this before it drops its cards.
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

    /**
     * Nothing to hide: this card shows no loading state of its own.
     */
    @Override
    public void hideLoading() {

    }

    /**
     * The status is a View visibility constant chosen by the presenter, such as View.GONE.
     */
    @Override
    public void setLeftResultImageStatus(int status) {
        leftResultImage.setVisibility(status);
    }

    @Override
    public void setRightResultImageStatus(int status) {
        rightResultImage.setVisibility(status);
    }

    @Override
    public void setLeftTicketCountText(String text) {
        leftTicketText.setText(text);
    }

    @Override
    public void setRightTicketCountText(String text) {
        rightTicketText.setText(text);
    }

    @Override
    public void setTicketCountText(String text) {
        ticketCountText.setText(text);
    }

    @Override
    public void setCommentCountText(String text) {
        commentCountText.setText(text);
    }

    @Override
    public void setProgressData(BallotCard ballotCard) {
        voteProgress.setData(ballotCard);
    }

    /**
     * Only shows the result section. The counts and progress arrive through the other setters.
     */
    @Override
    public void refreshCard() {
        showVoteResult();
    }
}
