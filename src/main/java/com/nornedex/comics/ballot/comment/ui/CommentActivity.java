/*
 * Shows the comments of one ballot and acts as the CommentView for a CommentPresenter. initViews
 * creates the presenter and attaches the ballot id from the intent. It also wires the adapter's
 * like and delete callbacks back to this activity and loads more when scrolling nears the end.
 * User actions go to the presenter, and its results come back through the view callbacks, which
 * switch between the list, the no-network view and a loading overlay. Posting opens a
 * CommentInputDialog when the user is logged in and the account screen otherwise.
 */
package com.nornedex.comics.ballot.comment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornedex.comics.R;
import com.nornedex.comics.ballot.comment.view.CommentView;
import com.nornedex.comics.ballot.comment.presenter.CommentPresenter;
import com.nornedex.comics.ballot.comment.ui.adapter.CommentAdapter;
import com.nornedex.comics.ballot.comment.ui.adapter.listener.DeleteListener;
import com.nornedex.comics.mine.account.ui.AccountActivity;
import com.nornedex.comics.pojo.Comment;
import com.nornedex.comics.ui.base.BaseActivity;
import com.nornedex.comics.utils.DensityUtils;
import com.nornedex.comics.utils.DisplayUtils;
import com.nornedex.comics.utils.ToastUtils;
import com.nornedex.comics.utils.statistics.Analytics;
import com.nornedex.comics.widget.RecyclerView;
import com.nornedex.comics.widget.listener.PositionListener;
import com.jalmelio.account.PlatformLoginFactory;

import java.util.regex.Pattern;

public class CommentActivity extends BaseActivity implements View.OnClickListener,
        CommentView, DeleteListener,
        PositionListener {

    private CommentPresenter presenter;
    private String ballotId = "";
    private int ballotPosition;

    private RecyclerView recyclerView;
    private LinearLayout noNetworkView;
    private LinearLayout loadingView;
    private TextView totalCountView;
    private TextView loadingDesc;
    private CommentInputDialog inputDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ballot_comment_activity);
        // The extras are read before super.onCreate, and initViews hands ballotId to the
        // presenter. ballotPosition defaults to 0 and is passed along with each posted comment.
        ballotId = getIntent().getStringExtra("ballotId");
        ballotPosition = getIntent().getIntExtra("ballotPosition",0);
        super.onCreate(savedInstanceState);
        Analytics.onEvent("Trace_Comment_Icon_CLICK_HX");
    }

    @Override
    public void onBackPressed() {
        // Closing slides the screen down instead of using the default transition.
        finish();
        overridePendingTransition(R.anim.slide_out_bottom, R.anim.out_to_down);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comment_top_view:
            case R.id.comment_title_back_iv:
                finish();
                overridePendingTransition(R.anim.slide_out_bottom, R.anim.out_to_down);
                // falls through to the reload below
            case R.id.comics_ll_no_network:
                presenter.reload();
                break;
            case R.id.ballot_comment_tv_input:
                // When logged in, each tap builds a new dialog whose send listener reads and
                // sanitizes the text at send time; otherwise the account screen opens.
                if (isLoggedIn()) {
                    inputDialog = new CommentInputDialog.Builder(this)
                            .setSendListener(new CommentInputDialog.SendListener() {
                                @Override
                                public void onSend() {
                                    presenter.sendComment(sanitize(inputDialog.getInputText()),ballotPosition);
                                }
                            })
                            .build();
                    inputDialog.show();
                } else {
                    startActivity(new Intent(this, AccountActivity.class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                }
                break;
        }
    }

    private String sanitize(String text) {
        // Strips every '<', '>' and '/' and then trims, so " a</b> " becomes "ab".
        return Pattern.compile("[<>/]").matcher(text).replaceAll("").trim();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the presenter from the shared managers so that they stop calling back into
        // this finished activity.
        presenter.detach();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result, whatever its request or result code, reloads the list if the user
        // is now logged in.
        if (isLoggedIn()) {
            presenter.reload();
        }
    }

    @Override
    public void initViews() {
        presenter = new CommentPresenter();
        // The view is attached before attachBallot starts the first load, whose result events call
        // back into it.
        presenter.attachView(this);
        presenter.attachBallot(ballotId);

        // container 比例自适应
        View topView = findViewById(R.id.comment_top_view);
        topView.setOnClickListener(this);
        ViewGroup.LayoutParams topViewLP = topView.getLayoutParams();
        // The integer division runs first. On a screen 1920 px tall, 1920 / 100 = 19, and 19 times
        // 26 gives 494 px; the minimum height set below is 170 dp.
        topViewLP.height = DisplayUtils.getScreenHeight() / 100 * 26;
        topView.setLayoutParams(topViewLP);
        topView.setMinimumHeight(DensityUtils.dpToPx(this, 340 * 0.5f));

        totalCountView = (TextView) findViewById(R.id.comment_title_total_tv);
        findViewById(R.id.comment_title_back_iv).setOnClickListener(this);
        loadingDesc = (TextView) findViewById(R.id.comics_ll_loading_desc);

        recyclerView = (RecyclerView) findViewById(R.id.ballot_comment_rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // initAdapter comes after attachBallot because the adapter is built on the presenter's
        // manager.
        presenter.initAdapter(this);
        CommentAdapter adapter = presenter.getAdapter();
        adapter.setLikeListener(this);
        adapter.setDeleteListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new android.support.v7.widget.RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.support.v7.widget.RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastItem = manager.findLastCompletelyVisibleItemPosition();
                int itemCount = manager.getItemCount();
                if (newState == recyclerView.SCROLL_STATE_IDLE) {
                    // When the user stops within three items of the end, for example item 17 of
                    // 20, loadMore appends the next page.
                    if (itemCount - lastItem <= 3 && !presenter.isReachedEnd()) {
                        presenter.loadMore();
                    }
                }
            }
        });

        findViewById(R.id.ballot_comment_tv_input).setOnClickListener(this);

        noNetworkView = (LinearLayout) findViewById(R.id.comics_ll_no_network);
        // Tapping the no-network view retries through presenter.reload in onClick.
        noNetworkView.setOnClickListener(this);
        loadingView = (LinearLayout) findViewById(R.id.comics_ll_loading);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void showMessageRes(int resId) {
        ToastUtils.showToastResId(this, resId);
    }

    @Override
    public void showToast(String message) {
        ToastUtils.showToast(this, message);
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void updateTotalCount(int count) {
        // The text is built from the presenter's current total with the comment_ballot_amount
        // format string.
        totalCountView.setText(getString(R.string.comment_ballot_amount, presenter.getTotalCount()));
    }

    @Override
    public void onPosition(int position) {
        // Reached from the adapter's like listener. The comment's current liked flag picks unlike
        // or like, and the row is redrawn only when the manager reports success.
        Analytics.onEvent("Trace_Comment_Like_CLICK_HX");
        Comment comment = presenter.getComment(position);
        if (comment.liked)
            presenter.cancelLike(comment);
        else
            presenter.addLike(comment);
    }

    @Override
    public void onDelete(int position) {
        // The overlay stays up with the delete text until hideDeleteProgress runs on the success
        // or failure event.
        showDeleteProgress();
        presenter.deleteComment(position);

    }

    @Override
    public void hideDeleteProgress() {
        loadingView.setVisibility(View.GONE);
        // Restores the loading text, so the overlay reads correctly the next time it shows for a
        // load.
        loadingDesc.setText(R.string.date_loading_progress);
    }

    private boolean isLoggedIn() {
        return PlatformLoginFactory.getAccountService().isLoggedIn();
    }

    /**
     * Message -1 hides the loading overlay, and hideLoadingDelayed posts it after its delay.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    loadingView.setVisibility(View.GONE);
                    break;

            }
        }
    };

    public void showDeleteProgress(){
        loadingView.setVisibility(View.VISIBLE);
        loadingDesc.setText(R.string.comment_delete_progress);
    }

    @Override
    public void hideLoadingDelayed(long delayMillis) {
        handler.sendEmptyMessageDelayed(-1, delayMillis);
        // A first page (opening, posting, reload) starts at the top; a further page keeps the place.
        if (presenter.isFirstPage())
            recyclerView.scrollToPosition(0);
    }

    @Override
    public void refreshAdapter(CommentAdapter adapter) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshItem(CommentAdapter adapter, int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    public void goToLogin() {
        // Opens the account screen when sending or liking fails for lack of a login; onResume then
        // retries any pending like.
        startActivity(new Intent(this, AccountActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    public void showContentView(){
        recyclerView.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showNoNetwork() {
        recyclerView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume gives the presenter a chance to finish a like that was held back for a
        // login.
        presenter.resumePendingLike();
    }

}
