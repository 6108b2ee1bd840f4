/*
 * Shows the details of one ballot the user took part in. The data comes from the serialized
 * BallotCard in the intent under "my_ballots", and the screen shows two cover images, the total
 * and per-side vote counts, a progress bar and the title. initViews creates and attaches the
 * presenter and reads the card. initListeners needs that presenter to register it, and initData
 * needs the views and card, so the three must run in that order. Tapping any comment view opens
 * the comment screen for the ballot's id, while onCommentAdded and onCommentDeleted keep the shown
 * comment count in step.
 */
package com.nornedex.comics.ballot.myballots.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nornedex.comics.R;
import com.nornedex.comics.ballot.ballotlist.ui.BallotProgress;
import com.nornedex.comics.ballot.comment.ui.CommentActivity;
import com.nornedex.comics.ballot.myballots.presenter.BallotsTabPresenter;
import com.nornedex.comics.ballot.myballots.view.BallotsView;
import com.nornedex.comics.image.ImageLoader;
import com.nornedex.comics.mine.view.MineToolbar;
import com.nornedex.comics.pojo.BallotCard;
import com.nornedex.comics.ui.base.BaseActivity;
import com.nornedex.comics.widget.click.ViewClickHelper;

public class BallotDetailActivity extends BaseActivity implements View.OnClickListener,BallotsView {
    private SimpleDraweeView leftImage;
    private SimpleDraweeView rightImage;
    private ImageView leftResultImage;
    private ImageView rightResultImage;
    private TextView ticketsCountText;
    private TextView leftTicketText;
    private TextView rightTicketText;
    private TextView commentCountText;
    private BallotProgress voteProgress;
    private TextView titleDescText;
    /**
     * Read from the intent in initViews. It stays null when the extra is missing, and both
     * initData and the comment callbacks check for that.
     */
    BallotCard ballot;
    private BallotsTabPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookup reached from the base
        // class's onCreate already finds these views.
        setContentView(R.layout.ballot_detail_activity);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // All three comment views registered in initListeners land here. The ballot id goes to
        // CommentActivity under the "ballotId" key, and the new screen slides in from the bottom.
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("ballotId", ballot.id);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
    }


    @Override
    protected void onDestroy() {
        // These calls undo the register call in initListeners and the attachView call in
        // initViews, so the presenter stops calling back into this destroyed activity.
        presenter.unregister();
        presenter.detachView(this);
        super.onDestroy();
    }

    @Override
    public void initViews() {
        presenter = new BallotsTabPresenter();
        presenter.attachView(this);
        ballot =(BallotCard)getIntent().getSerializableExtra("my_ballots");
        MineToolbar toolbar = (MineToolbar)findViewById(R.id.ballot_detail_toobar);
        toolbar.setTitle("票票详情");

        leftImage = (SimpleDraweeView) findViewById(R.id.ballot_detail_content_iv_left);
        rightImage = (SimpleDraweeView) findViewById(R.id.ballot_detail_content_iv_right);
        commentCountText = (TextView) findViewById(R.id.ballot_detail_tv_comment_count);
        ticketsCountText = (TextView) findViewById(R.id.ballot_detail_tv_count_tickets);
        leftTicketText = (TextView) findViewById(R.id.ballots_detail_left_ticket);
        rightTicketText = (TextView) findViewById(R.id.ballots_detail_right_ticket);
        voteProgress = (BallotProgress) findViewById(R.id.ballots_detail_vote_result);
        titleDescText = (TextView) findViewById(R.id.ballot_detail_title_desc);
        leftResultImage = (ImageView)findViewById(R.id.ballot_detail_result_iv_left);
        rightResultImage = (ImageView)findViewById(R.id.ballot_detail_result_iv_right);

    }

    @Override
    public void initListeners() {
        ViewClickHelper.setOnClickListener(findViewById(R.id.ballot_detail_comment), this);
        ViewClickHelper.setOnClickListener(findViewById(R.id.ballot_detail_iv_icon_comment), this);
        ViewClickHelper.setOnClickListener(findViewById(R.id.ballot_detail_tv_comment_count), this);
        presenter.register();


    }

    @Override
    public void initData() {
        if (ballot != null) {
            // Images are loaded only when both URLs are non-empty. If either URL is missing,
            // neither view gets the placeholder or a load, while the counts below are still
            // filled.
            if ((!TextUtils.isEmpty(ballot.leftImageUrl)) && (!TextUtils.isEmpty(ballot.rightImageUrl))) {
                //加载 占位图片
                GenericDraweeHierarchy hierarchy = leftImage.getHierarchy();
                // The placeholder is set on the view's own hierarchy and then set back, so the
                // fake cover shows until the loaded image replaces it.
                hierarchy.setPlaceholderImage(R.drawable.myballot_fake_cover);
                leftImage.setHierarchy(hierarchy);

                GenericDraweeHierarchy hierarchy2 = rightImage.getHierarchy();
                hierarchy2.setPlaceholderImage(R.drawable.myballot_fake_cover);
                rightImage.setHierarchy(hierarchy2);

                //漫画图片
                ImageLoader.loadUrl(leftImage, this.ballot.leftImageUrl);
                ImageLoader.loadUrl(rightImage, this.ballot.rightImageUrl);

            }
            commentCountText.setText(String.valueOf(ballot.commentsNum));
            ticketsCountText.setText(String.valueOf(ballot.votesNum));
            leftTicketText.setText(getString(R.string.ballots_detail_vote_result, ballot.leftVoteNum));
            // The right-hand count is derived rather than stored. For example, a total of 120
            // votes with 45 on the left shows 75 on the right, each formatted through the same
            // string resource.
            rightTicketText.setText(getString(R.string.ballots_detail_vote_result, ballot.votesNum - ballot.leftVoteNum));
            titleDescText.setText(ballot.title);
            //显示进度条
            voteProgress.setData(ballot);

            // Only the result image for the side the user picked stays visible. Any other position
            // value, including null, leaves both showing, and calling equals on the literal keeps
            // a null position from throwing.
            if("left".equals(ballot.position)){
                rightResultImage.setVisibility(View.GONE);
            }
            if("right".equals(ballot.position)){
                leftResultImage.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void showMessageRes(int resId) {

    }

    @Override
    public void showToast(String toast) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onCommentAdded() {
        // The guard skips the update when no card was passed or before initViews has found the
        // count view. Otherwise the card's own counter is bumped and redrawn.
        if (ballot != null && commentCountText != null){
            ballot.commentsNum++;
            commentCountText.setText(String.valueOf(ballot.commentsNum));
        }
    }

    @Override
    public void onCommentDeleted() {
        if (ballot != null && commentCountText != null){
            // The count is lowered with no floor, so a delete reported while the count is zero
            // would show -1.
            ballot.commentsNum--;
            commentCountText.setText(String.valueOf(ballot.commentsNum));
        }
    }


}
