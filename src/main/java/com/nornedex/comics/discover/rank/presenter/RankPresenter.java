/*
 * Binds one selected RankTab to a RankAdapter. It observes the tab and the shared ComicListManager
 * and turns their ApiResult codes into adapter refreshes, while the adapter reads items through
 * getComic and getItemCount. selectTab must run before registerObservers and the item accessors,
 * since they all go through currentTab, and initAdapter must run before any notification arrives.
 */
package com.nornedex.comics.discover.rank.presenter;

import android.content.Context;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.R;
import com.nornedex.comics.bookshelf.history.ComicListManager;
import com.nornedex.comics.discover.rank.model.RankTab;
import com.nornedex.comics.discover.rank.ui.RankActivity;
import com.nornedex.comics.discover.rank.ui.adapter.RankAdapter;
import com.nornedex.comics.discover.rank.view.RankView;
import com.nornedex.comics.pojo.Comic;
import com.nornedex.comics.ui.base.BasePresenter;

import java.util.Observable;
import java.util.Observer;

public class RankPresenter extends BasePresenter<RankView> implements Observer {

    private RankAdapter adapter;
    private RankTab currentTab;
    private RankActivity activity;

    public RankPresenter(RankActivity activity) {
        this.activity = activity;
    }

    /**
     * 7001 and 7003 are codes RankTab posts; its 7004 and 7005 fall to default and change nothing
     * here. 2005 carries an Integer adapter position, 2019 carries comma-separated comic ids in
     * message, and 4016 carries a Comic whose history url is copied without refreshing the
     * adapter.
     */
    @Override
    public void update(Observable o, Object arg) {
        ApiResult result = (ApiResult) arg;
        switch (result.code) {
            case 2001:
                adapter.notifyDataSetChanged();
                break;
            case 2002:
                adapter.notifyDataSetChanged();
                break;
            case 2005:
                view.showMessageRes(R.string.common_network_err);
                adapter.notifyItemChanged((Integer) result.payload);
                break;
            case 2019:
                currentTab.unsubscribe(result.message);
                adapter.notifyDataSetChanged();
                break;
            case 7001:
                adapter.notifyDataSetChanged();
                break;
            case 7002:
                adapter.notifyDataSetChanged();
                break;
            case 7003:
                adapter.notifyDataSetChanged();
                break;
            case 4016:
                Comic comic = (Comic) result.payload;
                currentTab.syncHistory(comic);
                break;
            default:
                break;
        }

    }

    /**
     * Goes through the activity's tab manager, so an out-of-range index selects the first tab.
     */
    public void selectTab(int index) {
        this.currentTab = activity.getTabManager().getTab(index);
    }

    public void initAdapter(Context context) {
        this.adapter = new RankAdapter(context, this);
    }

    public RankAdapter getAdapter() {
        return adapter;
    }

    /**
     * 注册监听器
     */
    public void registerObservers() {
        // Pair with unregisterObservers, which removes the presenter from both observables.
        currentTab.addObserver(this);
        ComicListManager.getInstance().addObserver(this);
    }

    /**
     * 删除监听器
     */
    public void unregisterObservers() {
        currentTab.deleteObserver(this);
        ComicListManager.getInstance().deleteObserver(this);
    }

    public Comic getComic(int position) {
        return currentTab.getComics().get(position);
    }

    public int getItemCount() {
        return currentTab.getComics().size();
    }

    public String getTitle() {
        return currentTab.getTitle();
    }

    public boolean isReplaceOnLoad() {
        return currentTab.isReplaceOnLoad();
    }

    public RankTab getCurrentTab() {
        return currentTab;
    }

}
