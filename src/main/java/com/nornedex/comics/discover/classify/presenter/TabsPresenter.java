/*
 * Owns the TabRepository, listens to it, and drives loading for single tab models. It shows the
 * tabs through the view once the repository has built them and shows any final error as a toast.
 * getTab starts a tab request when none exist yet. loadComics resets every tab unless it is a
 * pull-down refresh, then reloads the chosen tab.
 */
package com.nornedex.comics.discover.classify.presenter;

import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.discover.classify.contract.TabsView;
import com.nornedex.comics.discover.classify.model.ComicListModel;
import com.nornedex.comics.discover.classify.model.TabRepository;
import com.nornedex.comics.mine.UserManager;
import com.nornedex.comics.ui.base.BasePresenter;
import com.nornedex.comics.utils.ToastUtils;
import com.jalmelio.account.PlatformLoginFactory;

import java.util.List;

public class TabsPresenter extends BasePresenter<TabsView>
        implements TabRepository.TabListener{

    private TabRepository repository;

    public TabsPresenter() {
        repository = new TabRepository();
        repository.setListener(this);
    }

    public void syncUserInfo() {
        // User info is loaded only when an account is logged in and it has not already loaded.
        if (PlatformLoginFactory.getAccountService().isLoggedIn() && !UserManager.getInstance().isLoadSuccess()) {
            UserManager.getInstance().loadInformation();
        }
    }

    public void loadComics(String sortBy, String genreId, String regionId, int itemPosition, boolean onPullDownRefresh) {
        // Both paths go through loadTab, which resets the chosen tab, so even a refresh reloads
        // from the first page and does not prepend.
        if (onPullDownRefresh) {
            loadTab(sortBy, genreId, regionId, itemPosition);
        }else {
            // Returns every other tab to placeholders so it reloads with the new filters.
            repository.resetTabs();
            loadTab(sortBy, genreId, regionId, itemPosition);
        }
    }

    /**
     * Clears the tab, sets its filters, then requests its first page. With no tabs yet, only the
     * tabs are requested.
     */
    public void loadTab(String sortBy, String genreId, String regionId, int itemPosition) {
        ComicListModel tab = getTab(itemPosition);
        if (tab == null) {
            return;
        }
        tab.reset();
        tab.sortBy = sortBy;
        tab.genreId = genreId;
        tab.regionId = regionId;
        tab.load(false, false);
    }

    public void loadTabs() {
        repository.requestTabs();
    }

    public List<ComicListModel> getTabs() {
        return  repository.getTabs();
    }

    /**
     * An empty tab list triggers an async request and gives null. An out-of-range index falls back
     * to tab 0.
     */
    public ComicListModel getTab(int index) {
        if (repository == null) {
            repository = new TabRepository();
        }
        if (getTabs() != null && !getTabs().isEmpty()) {
        }else {
            loadTabs();
            return null;
        }

        if (index < repository.getTabs().size()) {
            return repository.getTab(index);
        }else {
            return repository.getTab(0);
        }
    }

    @Override
    public void onTabsLoaded() {
        // Runs only for the first population of the repository.
        view.showTabs();
    }

    @Override
    public void onTabsError(String error) {
        // Reached only after the repository has used up its retries.
        ToastUtils.showToast(ComicsApplication.getInstance(), error);
    }
}
