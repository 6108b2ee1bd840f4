/*
 * Hosts the ballot cards in a vertical pager, followed by a final timer page, and shows content,
 * empty, error or loading states as the presenter directs. initView creates and starts a
 * BallotListPresenter, which calls refreshList when data is ready. initCards then builds one card
 * per ballot plus the TimerView and installs them in a fresh adapter. Page changes update
 * currentPage and the progress bar. A successful vote records anchorPage, and a delayed -2 message
 * advances to the next card only if the user is still on that page. showEndView and the no-network
 * tap release the cards and reload, and the update dialog appears when stored preference flags ask
 * for it.
 */
package com.nornedex.comics.ballot.ballotlist.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.nornedex.comics.R;
import com.nornedex.comics.ballot.ballotlist.a.BallotListView;
import com.nornedex.comics.ballot.ballotlist.b.BallotListPresenter;
import com.nornedex.comics.ballot.ballotlist.ui.BallotCardAdapter;
import com.nornedex.comics.ballot.ballotlist.ui.CircleProgressBar;
import com.nornedex.comics.ballot.ballotlist.ui.card.BaseCardView;
import com.nornedex.comics.ballot.ballotlist.ui.card.CardDoubleView;
import com.nornedex.comics.ballot.ballotlist.ui.card.CardViewSingle;
import com.nornedex.comics.ballot.ballotlist.ui.card.TimerView;
import com.nornedex.comics.ballot.ballotlist.ui.viewpager.VerticalViewPager;
import com.nornedex.comics.ballot.ballotlist.ui.viewpager.transformer.PageScaleTransformer;
import com.nornedex.comics.mine.UserManager;
import com.nornedex.comics.ui.EmptyFragment;
import com.nornedex.comics.utils.PrefsUtils;
import com.nornedex.comics.utils.ToastUtils;
import com.nornedex.comics.widget.click.ViewClickHelper;
import com.nornedex.comics.widget.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class BallotListFragment extends EmptyFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, BallotListView {
    private VerticalViewPager cardPager;
    private LinearLayout noNetworkLayout;
    private LinearLayout noDataLayout;
    private LinearLayout loadingLayout;
    private CircleProgressBar progressBar;
    private BallotListPresenter presenter;
    private TimerView timerView;
    /**
     * Every page in pager order, with the TimerView last. It is kept so each card can be released
     * on reload and on destroy.
     */
    private List<BaseCardView> cards = new ArrayList<>();

    /**
     * currentPage follows onPageSelected. anchorPage is the page at the last successful vote and
     * is compared by the -2 handler message.
     */
    private int currentPage = 0;
    private int anchorPage = 0;

    public BallotListFragment() {
    }

    public static BallotListFragment newInstance() {
        return new BallotListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ballot_fragment;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        presenter = new BallotListPresenter();
        presenter.attachView(this);
        presenter.start();
        cardPager = (VerticalViewPager) contentView.findViewById(R.id.home_ballot_vp_card);
        // Keeps one card on each side of the current page alive in the pager.
        cardPager.setOffscreenPageLimit(1);
        cardPager.setOnPageChangeListener(this);
        cardPager.setPageTransformer(true, new PageScaleTransformer());
        noDataLayout = (LinearLayout) contentView.findViewById(R.id.history_ll_no_data);
        noNetworkLayout = (LinearLayout) contentView.findViewById(R.id.comics_ll_no_network);
        ViewClickHelper.setOnClickListener(noNetworkLayout, this, 2000L);
        loadingLayout = (LinearLayout) contentView.findViewById(R.id.comics_ll_loading);
        progressBar = (CircleProgressBar) contentView.findViewById(R.id.solid_progress);
        contentView.findViewById(R.id.title).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    /**
     * The loop runs size+1 times so the last index holds the timer. With 3 ballots, pages 0–2 are
     * cards and page 3 is the TimerView. The progress maximum is the ballot count, so the timer
     * page is not counted. The pager returns to currentPage after the new adapter is set.
     */
    private void initCards() {
        // 先清空card
        cards.clear();
        int size = presenter.getItemCount();
        // one card per ballot, followed by the timer page
        for (int i = 0; i <= size; i++) {
            if (i == size) {
                timerView = new TimerView(getActivity());
                cards.add(timerView);
                presenter.bindTimer(timerView);
                continue;
            }
            BaseCardView cardView = null;
            // The card type follows the ballot: single-picture ballots get the split-image card,
            // the rest get the two-image card.
            if (presenter.getCard(i).isSinglePicCard()) {
                cardView = new CardViewSingle(getActivity());
            } else {
                cardView = new CardDoubleView(getActivity());
            }
            cards.add(cardView);
            presenter.bindCard(cardView, i);
        }
        progressBar.setMax(size);
        // Starts at 1 because page 0 is the first of the ballots.
        progressBar.setProgress(1);
        BallotCardAdapter adapter = new BallotCardAdapter();
        adapter.addCards(cards);
        cardPager.setAdapter(adapter);
        cardPager.setCurrentItem(currentPage);
    }

    /**
     * The no-network tap clears the presenter's cards and reloads both the ballots and the user
     * data.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comics_ll_no_network:
                presenter.clearCards();
                presenter.reload();
                UserManager.getInstance().reLoad();
                break;
        }

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showContentView() {
        cardPager.setVisibility(View.VISIBLE);
        noNetworkLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyView() {
        cardPager.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void showErrorView() {
        cardPager.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Reaching the end triggers a full reload of the cards.
     */
    @Override
    public void showEndView() {
        reloadCards();
    }

    @Override
    public void showVoteSuccess() {
        // Records the page that was voted on so a later -2 message can tell whether the user has
        // moved on since.
        anchorPage = currentPage;
    }

    /**
     * Jumps to the given page and clears the update flag, so the update dialog is not shown for
     * this change.
     */
    @Override
    public void notifyItemChanged(final int position) {
        cardPager.setCurrentItem(position);
        PrefsUtils.setBoolean(getActivity(), "ballot_is_update", false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * With 3 ballots, position 1 shows progress 2 of 3, and position 3 is the timer page, where
     * the bar is hidden.
     */
    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        if (position == presenter.getItemCount()) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(position + 1);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Releases every card and cancels the timer before clearing the list, so no card's presenter
     * keeps calling back. It then shows the loading layout and resets the progress to 0. The
     * presenter is expected to call refreshList again with the reloaded data.
     */
    private void reloadCards() {
        for (BaseCardView cardView : cards) {
            cardView.release();
        }
        if (timerView != null) {
            timerView.cancelTimer();
        }
        cards.clear();
        loadingLayout.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        presenter.reload();
    }

    /**
     * Releases the cards, stops and detaches the presenter, and cancels the timer so no callbacks
     * reach this fragment after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        for (BaseCardView cardView : cards) {
            cardView.release();
        }
        presenter.stop();
        presenter.detachView(this);
        if (timerView != null) {
            timerView.cancelTimer();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The dialog shows only when this fragment becomes visible, the stored home tab position
        // is 2, and the "ballot_is_update" flag is set.
        if (isVisibleToUser && PrefsUtils.getInt(getActivity(), "home_selected_position", 0) == 2
                && PrefsUtils.getBoolean(getActivity(), "ballot_is_update", false)) {
            showUpdateDialog();
        }
    }

    private void showUpdateDialog() {
        // Returns early when the fragment is detached or its activity is finishing, since the
        // dialog needs a live activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        ConfirmDialog confirmDialog = new ConfirmDialog.Builder(getActivity()).setTitle(getResources().getString(R.string.dialog_ballots_update_title))
                .setContent(getResources().getString(R.string.dialog_ballots_update_content))
                .setConfirmText(getResources().getString(R.string.dialog_ballots_update_confirm)).setListener(new ConfirmDialog.ButtonListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming also tells the presenter to mark the current ballots as
                        // ended. Both buttons clear the flag so the dialog does not return.
                        presenter.markEnded();
                        PrefsUtils.setBoolean(getActivity(), "ballot_is_update", false);
                    }

                    @Override
                    public void onCancel() {
                        PrefsUtils.setBoolean(getActivity(), "ballot_is_update", false);
                    }
                }).create();
        // The back key and outside touches cannot close the dialog, so the user must pick one of
        // its buttons.
        confirmDialog.setCancelable(false);
        confirmDialog.blockBackKey();
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    @Override
    public void refreshList() {
        initCards();
    }

    /**
     * The position becomes the message's what value, and the handler acts only on -1 and -2. For
     * example, scrollToPosition(-2, 1000) advances one card a second later if the page has not
     * changed.
     */
    @Override
    public void scrollToPosition(int position, long duration) {
        handler.sendEmptyMessageDelayed(position, duration);
    }

    // -1 hides the loading layout, -2 moves on to the next card if the page is unchanged
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    loadingLayout.setVisibility(View.GONE);
                    break;
                // Skipped when the user has left the voted page, so a manual swipe is not
                // overridden.
                case -2:
                    if (currentPage == anchorPage) {
                        cardPager.setCurrentItem(currentPage + 1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void showMessageRes(int messageId) {
        // Toasts go through the hosting activity.
        ToastUtils.showToastResId(getActivity(), messageId);
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(getActivity(), msg);
    }
}
