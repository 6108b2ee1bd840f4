/*
 * Shows the details of a single-image ballot from the BallotCard passed under "my_ballots". It
 * displays one cover, the vote totals and split, a progress bar, left and right option titles, and
 * optional top and bottom titles. The flow runs initViews (which creates and attaches the
 * BallotDetailPresenter and reads the card), then initListeners (which registers the presenter and
 * the comment click targets), then initData. initData reads the card with no null check, so the
 * intent must carry it. Comment clicks open the comment screen, and the presenter's callbacks
 * adjust the displayed comment count.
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
import com.nornedex.comics.ballot.myballots.presenter.BallotDetailPresenter;
import com.nornedex.comics.ballot.myballots.view.BallotDetailView;
import com.nornedex.comics.image.ImageLoader;
import com.nornedex.comics.mine.view.MineToolbar;
import com.nornedex.comics.pojo.BallotCard;
import com.nornedex.comics.ui.base.BaseActivity;
import com.nornedex.comics.widget.click.ViewClickHelper;

public class BallotSingleDetailActivity extends BaseActivity implements View.OnClickListener,BallotDetailView {
    private SimpleDraweeView leftImage;
    private TextView ticketsCountText;
    private TextView leftTicketText;
    private TextView rightTicketText;
    private TextView commentCountText;
    private BallotProgress voteProgress;
    /**
     * Set only in initViews from the intent extra. initData dereferences it directly, while the
     * comment callbacks guard against null.
     */
    BallotCard ballot;
    private BallotDetailPresenter presenter;
    private ImageView leftResultImage;
    private ImageView rightResultImage;
    private TextView leftTitleText;
    private TextView rightTitleText;
    private TextView topTitleText;
    private TextView bottomTitleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setting the layout first lets any view lookup done from the base class's onCreate find
        // these ids.
        setContentView(R.layout.ballot_single_detail_activity);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void initViews() {
        presenter = new BallotDetailPresenter();
        presenter.attachView(this);
        ballot =(BallotCard)getIntent().getSerializableExtra("my_ballots");
        MineToolbar toolbar = (MineToolbar)findViewById(R.id.ballot_detail_toobar);
        toolbar.setTitle("票票详情");
        leftImage = (SimpleDraweeView) findViewById(R.id.ballot_detail_content_iv_left);
        commentCountText = (TextView) findViewById(R.id.ballot_detail_tv_comment_count);
        ticketsCountText = (TextView) findViewById(R.id.ballot_detail_tv_count_tickets);
        leftTicketText = (TextView) findViewById(R.id.ballots_detail_left_ticket);
        rightTicketText = (TextView) findViewById(R.id.ballots_detail_right_ticket);
        voteProgress = (BallotProgress) findViewById(R.id.ballots_detail_vote_result);
        leftResultImage = (ImageView)findViewById(R.id.ballot_detail_result_iv_left);
        rightResultImage = (ImageView)findViewById(R.id.ballot_detail_result_iv_right);
        leftTitleText = (TextView)findViewById(R.id.ballot_card_tv_ltitle_detail);
        rightTitleText = (TextView)findViewById(R.id.ballot_card_tv_rtitle_detail);
        topTitleText = (TextView)findViewById(R.id.ballot_card_tv_top_title_detail);
        bottomTitleText = (TextView)findViewById(R.id.ballot_card_tv_btitle_detail);


    }

    @Override
    public void initListeners() {
        ViewClickHelper.setOnClickListener(findViewById(R.id.ballot_detail_comment), this);
        ViewClickHelper.setOnClickListener(findViewById(R.id.ballot_detail_iv_icon_comment), this);
        ViewClickHelper.setOnClickListener(findViewById(R.id.ballot_detail_tv_comment_count), this);
        // The presenter comes from initViews, so this call would fail if initListeners ran first.
        presenter.register();
    }

    @Override
    public void initData() {
        // The placeholder goes onto the existing hierarchy, which is then set back before the load
        // starts, so the fake cover fills the view until the image arrives. This image is loaded
        // even when its URL is empty.
        GenericDraweeHierarchy hierarchy = leftImage.getHierarchy();
        hierarchy.setPlaceholderImage(R.drawable.myballot_fake_cover);
        leftImage.setHierarchy(hierarchy);
        ImageLoader.loadUrl(leftImage, ballot.leftImageUrl);
        commentCountText.setText(String.valueOf(ballot.commentsNum));
        ticketsCountText.setText(String.valueOf(ballot.votesNum));
        leftTicketText.setText(getString(R.string.ballots_detail_vote_result, ballot.leftVoteNum));
        // Votes not on the left are counted for the right. For example, 50 total with 20 left
        // gives 30 right, shown through the same format string as the left.
        rightTicketText.setText(getString(R.string.ballots_detail_vote_result, ballot.votesNum - ballot.leftVoteNum));
        //显示进度条
        voteProgress.setData(ballot);
        // The picked side keeps its result image and has its title set to the selected state,
        // which lets state-based styling in the layout mark the choice. A position that is neither
        // "left" nor "right", or is null, changes nothing.
        if("left".equals(ballot.position)){
            rightResultImage.setVisibility(View.GONE);
            leftTitleText.setSelected(true);
        }
        if("right".equals(ballot.position)){
            rightTitleText.setSelected(true);
            leftResultImage.setVisibility(View.GONE);
        }
        leftTitleText.setText(ballot.ltitle);
        rightTitleText.setText(ballot.rtitle);

        String topTitle = ballot.title;
        // Top and bottom titles are optional. When a title is null or empty, its view is hidden
        // entirely rather than left blank. Both branches set visibility explicitly, so the result
        // does not depend on the layout's default.
        if(!TextUtils.isEmpty(topTitle)){
            topTitleText.setText(topTitle);
            topTitleText.setVisibility(View.VISIBLE);
        }else{
            topTitleText.setVisibility(View.GONE);
        }

        String bottomTitle = ballot.btitle;
        if(!TextUtils.isEmpty(bottomTitle)){
            bottomTitleText.setText(bottomTitle);
            bottomTitleText.setVisibility(View.VISIBLE);
        }else{
            bottomTitleText.setVisibility(View.GONE);
        }


    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this,CommentActivity.class);
        // Any of the three comment views opens CommentActivity with the ballot id under
        // "ballotId", sliding it in from the bottom.
        intent.putExtra("ballotId", ballot.id);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
    }


    @Override
    protected void onDestroy() {
        // These calls reverse the register call in initListeners and the attach call in initViews
        // before the activity goes away.
        presenter.unregister();
        presenter.detachView(this);
        super.onDestroy();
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
        // The update is skipped when the card or the count view is missing. Otherwise the card's
        // count goes up by one and the label is redrawn from it.
        if (ballot != null && commentCountText != null){
            ballot.commentsNum++;
            commentCountText.setText(String.valueOf(ballot.commentsNum));
        }
    }

    @Override
    public void onCommentDeleted() {
        if (ballot != null && commentCountText != null){
            // The count decreases with no lower bound, so it can go negative if deletes outnumber
            // the starting count.
            ballot.commentsNum--;
            commentCountText.setText(String.valueOf(ballot.commentsNum));
        }
    }
}
