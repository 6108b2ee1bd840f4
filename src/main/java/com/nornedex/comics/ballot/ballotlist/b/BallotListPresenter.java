/*
 * Connects the ballot list screen to a BallotListModel created in start, observing both the model
 * and the user manager through one update method that switches on ApiResult codes. Load results
 * become content, empty or error states, and an accepted vote shows success and scrolls. A login
 * or logout calls markEnded on the model, and the resulting 8008 comes back here to set ended and
 * show the end view. The adapter-facing methods read cards by position from the model's live list,
 * and card views get the same model through bindCard.
 */
package com.nornedex.comics.ballot.ballotlist.b;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.R;
import com.nornedex.comics.ballot.ballotlist.BallotListModel;
import com.nornedex.comics.ballot.ballotlist.a.BallotListView;
import com.nornedex.comics.ballot.ballotlist.ui.card.BaseCardView;
import com.nornedex.comics.ballot.ballotlist.ui.card.TimerView;
import com.nornedex.comics.mine.UserManager;
import com.nornedex.comics.pojo.BallotCard;
import com.nornedex.comics.ui.base.BasePresenter;

import java.util.Observable;
import java.util.Observer;

public class BallotListPresenter extends BasePresenter<BallotListView> implements Observer {

    private BallotListModel model;
    private boolean ended;

    @Override
    public void update(Observable o, Object arg) {
        // Every argument is cast to ApiResult, so both observables must notify with one. Codes not
        // listed here are ignored.
        ApiResult result = (ApiResult) arg;
        switch (result.code) {

            // ballots loaded
            case 8001:
                view.refreshList();
                view.scrollToPosition(-1, 500);
                view.showContentView();
                view.notifyItemChanged(0);
                break;

            // voting is not open at this time
            case 8004:
                view.showEmptyView();
                view.showMessageRes(R.string.common_wrong_time);
                break;

            // vote accepted
            case 8005:
                view.showVoteSuccess();
                view.scrollToPosition(-2, 800);
                break;

            // ballot list ended
            case 8008:
                ended = true;
                view.showEndView();
                break;

            // loading the ballots failed
            case 8002:
                view.showErrorView();
                break;

            // no ballots available
            case 8003:
                view.showEmptyView();
                break;

            // user session changed
            case UserManager.EVENT_USER_LOGIN_SUCCESS:
            case UserManager.EVENT_USER_LOGOUT_SUCCESS:
                model.markEnded();
                break;
        }
    }

    /**
     * Must run before any other method, because model stays null until here. Observers are
     * registered before loadBallots so the first asynchronous result cannot arrive unobserved.
     */
    @Override
    public void start() {
        model = new BallotListModel();
        model.addObserver(this);
        UserManager.getInstance().addObserver(this);
        model.loadBallots();
    }

    public int getItemCount() {
        return model.getCards().size();
    }

    public BallotCard getCard(int position) {
        return model.getCards().get(position);
    }

    /**
     * Unregisters from both observables so that later results no longer reach this view.
     */
    public void stop() {
        model.deleteObserver(this);
        UserManager.getInstance().deleteObserver(this);
    }

    public void reload() {
        model.loadBallots();
    }

    public void markEnded() {
        model.markEnded();
    }

    public void clearCards() {
        model.clearCards();
    }

    public void bindTimer(TimerView timerView) {
        timerView.setDatas(model);
    }

    /**
     * Hands the shared model and the position to the card view, so every card reads from and votes
     * through the same model as the list.
     */
    public void bindCard(BaseCardView baseCardView, int position) {
        baseCardView.setModel(model, position);
    }

}
