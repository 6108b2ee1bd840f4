/*
 * Connects the history screen to the shared ComicListManager and the subscription model, and turns
 * their notifications into view actions. The fragment calls bindModel, then initAdapter,
 * registerObservers and setRefreshing in that order. Both observables report back through update
 * with an ApiResult whose code selects the action. initAdapter and update use the manager field
 * directly, so bindModel must run first, and update also needs the adapter that initAdapter
 * creates. The manager is obtained through getInstance, so resetting it clears the list for every
 * holder of that instance.
 */
package com.nornedex.comics.history.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.R;
import com.nornedex.comics.bookshelf.history.ComicListManager;
import com.nornedex.comics.history.ui.HistoryAdapter;
import com.nornedex.comics.history.view.HistoryView;
import com.nornedex.comics.subscribe.model.SubscribeModel;
import com.nornedex.comics.mine.UserManager;
import com.nornedex.comics.pojo.Comic;
import com.nornedex.comics.ui.base.BasePresenter;

import java.util.Observable;
import java.util.Observer;

public class HistoryPresenter extends BasePresenter<HistoryView> implements Observer {
    private ComicListManager manager;
    private HistoryAdapter adapter;

    public void bindModel() {
        manager = ComicListManager.getInstance();
    }

    public void initAdapter(Context context) {
        adapter = new HistoryAdapter(context, manager);
        adapter.setEditMode(false);
        view.setAdapter(adapter);
    }

    public void refresh() {
        manager.checkNetworkAndNotify();
    }

    /**
     * The shared list is cleared before detaching so a later screen starts from an empty manager.
     * Removing this presenter from both observables stops update from reaching a view that is
     * about to be detached.
     */
    public void unregisterObservers() {
        manager.resetComics();
        manager.deleteObserver(this);
        SubscribeModel.getInstance().deleteObserver(this);
    }

    public void setRefreshing(boolean isRefreshing) {
        manager.loadComics(isRefreshing);
    }

    /**
     * Drops the loaded comics and requests a load with false, the same flag the scroll listener
     * passes, then asks the user manager to reload.
     */
    public void reloadData() {
        manager.resetComics();
        setRefreshing(false);
        UserManager.getInstance().reLoad();
    }

    public void registerObservers() {
        manager.addObserver(this);
        SubscribeModel.getInstance().addObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // The cast assumes every notification carries an ApiResult. Any other argument throws
        // ClassCastException, and a null argument fails at result.code.
        ApiResult result = (ApiResult) arg;
        switch (result.code) {
            case 40010:
                view.onLoadStart();
                break;
            case 4007:
                view.onLoadSuccess();
                // Re-raises code 40010; if that reaches this observer, the case above runs
                // onLoadStart on the view.
                manager.notifyEvent(40010);
                // nothing left on this page: fetch the next one if there is one
                if (manager.getComics().isEmpty()) {
                    // TextUtils.isEmpty treats null and "" alike, so either value counts as having
                    // no next page.
                    if (!TextUtils.isEmpty(manager.getNextPage())) {
                        manager.resetNextPage();
                        setRefreshing(true);
                    } else {
                        view.onFragmentHidden();
                    }
                }
                break;
            case 4008:
                view.onLoadError();
                view.showMessageRes(R.string.watch_history_delete_failure);
                break;
            case 4016:
                view.setLoadingVisibility(View.GONE);
                Comic comic = (Comic) result.payload;
                // contains and indexOf rely on Comic.equals. The lookup goes through getInstance
                // while the write goes through the field, and these are the same list once
                // bindModel has run. Only history.url is copied, and only when both the stored and
                // the incoming comic have a history.
                if (ComicListManager.getInstance().getComics().contains(comic)) {
                    int index = ComicListManager.getInstance().getComics().indexOf(comic);
                    if (manager.getComics().get(index).history != null && comic.history != null) {
                        manager.getComics().get(index).history.url = comic.history.url;
                    }
                    adapter.notifyDataSetChanged();
                    view.refresh();
                }
                break;
            case 2001:
                comic = (Comic) result.payload;
                if (manager.getComics().contains(comic)) {
                    int index = manager.getComics().indexOf(comic);
                    // Copies only the subscription flag onto the stored entry, so its other fields
                    // stay as loaded. A comic that is not in the list is ignored.
                    manager.getComics().get(index).isSub = comic.isSub;
                    adapter.notifyDataSetChanged();
                }
                break;
            case 2019:
                // For this code the comic id is carried in the message field rather than in
                // payload.
                String id = result.message;
                manager.markUnsubscribed(id);
                adapter.notifyDataSetChanged();
                break;
            case 4005:
                view.refresh();
                break;
            case 4003:
                view.showMessageRes(R.string.common_network_err);
                break;
            case 4014:
                view.setScrollEnabled(true);
                view.showMessage("刷新成功!");
                break;
            case 4015:
                view.setScrollEnabled(true);
                view.showMessageResId(R.string.common_network_err);
                break;
            case 4002:
                view.onFragmentVisible();
                break;
            case 4004:
                view.onFragmentHidden();
                break;
            case 4006:
                view.setLoadingVisibility(View.VISIBLE);
                break;
            case 4001:
                adapter.notifyDataSetChanged();
                view.hideLoadingDelayed(500L);
                view.refresh();
                break;
            // Unknown codes are ignored, which lets both observables share this single handler.
            default:
                break;
        }
    }

    public HistoryAdapter getAdapter() {
        return adapter;
    }

}
