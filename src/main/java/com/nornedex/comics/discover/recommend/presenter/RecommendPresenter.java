/*
 * Connects the recommend fragment to its model and to app-wide user and reading-history events,
 * all delivered through one Observer callback keyed by ApiResult codes. registerObservers must run
 * before loading so that the load result reaches update. unregisterObservers detaches from the
 * model and both singletons when the view goes away. refreshData empties the lists and shows
 * loading before requesting, whereas loadData requests straight into whatever the lists already
 * hold.
 */
package com.nornedex.comics.discover.recommend.presenter;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.bookshelf.history.ComicListManager;
import com.nornedex.comics.discover.recommend.view.RecommendView;
import com.nornedex.comics.discover.recommend.model.RecommendItem;
import com.nornedex.comics.discover.recommend.model.RecommendModel;
import com.nornedex.comics.mine.UserManager;
import com.nornedex.comics.pojo.Comic;
import com.nornedex.comics.pojo.RecommendBanner;
import com.nornedex.comics.ui.base.BasePresenter;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class RecommendPresenter extends BasePresenter<RecommendView> implements Observer {

    private RecommendModel model = new RecommendModel();

    public void registerObservers() {
        model.addObserver(this);
        ComicListManager.getInstance().addObserver(this);
        UserManager.getInstance().addObserver(this);
    }

    public void unregisterObservers() {
        model.deleteObserver(this);
        ComicListManager.getInstance().deleteObserver(this);
        UserManager.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Every observed source must pass an ApiResult here, or this cast throws.
        ApiResult message = (ApiResult) arg;
        switch (message.code) {
            // recommend list loaded
            case 10001:
                // The banner is rebuilt before the list is shown, both from the lists the model
                // has just filled.
                view.initBanner();
                view.showContent();
                break;
            // recommend list failed
            case 10002:
                view.showNoNetwork();
                break;
            // user state changed
            case UserManager.EVENT_USER_LOGIN_SUCCESS:
            case UserManager.EVENT_USER_LOGOUT_SUCCESS:
                // A login or logout clears the feed and requests it again.
                refreshData();
                break;
            // reading history updated
            case 4016:
                updateRecommendHistory((Comic) message.payload);
                break;
        }
    }
    public void refreshData() {

        // The lists are cleared before the view is notified, so the adapter never draws rows that
        // have already been removed.
        model.clear();
        view.notifyDataChanged();
        view.showLoading();
        model.requestData();

    }

    public List<RecommendBanner> getBanners() {
        return model.getBanners();
    }

    public List<RecommendItem> getItems() {
        return model.getItems();
    }

    public void loadData() {
        model.requestData();
    }

    public void updateRecommendHistory(Comic history) {

        // Copies the new history url into every feed row and banner whose comic id matches. The
        // view is notified once per matching row; banners are updated without any notification.
        for (int i = 0; i < getItems().size(); i += 1) {
            // -2 is a section header without a comic
            if (getItems().get(i).viewType != -2) {
                // Header rows have no comic and are skipped above. Every other row must carry a
                // non-null comic.
                if (history.id.equals(getItems().get(i).comic.id)) {
                    getItems().get(i).comic.history.url = history.history.url;
                    view.notifyDataChanged();
                }
            }
        }

        for (int i = 0; i < getBanners().size(); i += 1) {
            if (getBanners().get(i).type.equals("comic")) {
                if (getBanners().get(i).data.id.equals(history.id)) {
                    getBanners().get(i).data.history.url = history.history.url;
                }
            }
        }
    }
}
