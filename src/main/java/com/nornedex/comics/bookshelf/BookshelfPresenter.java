/*
 * Watches the subscribe and history models and acts on each notification's code. On 2022 and 4009
 * (a long press that opens editing) it hides the bookshelf tabs and locks pager swiping. On the
 * other listed codes it restores both; these include a successful history delete (4007) and
 * history's 完成 (40010).
 */
package com.nornedex.comics.bookshelf;

import android.view.View;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.bookshelf.history.ComicListManager;
import com.nornedex.comics.subscribe.model.SubscribeModel;
import com.nornedex.comics.ui.base.BasePresenter;

import java.util.Observable;
import java.util.Observer;

public class BookshelfPresenter extends BasePresenter<BookshelfTabView> implements Observer {

    @Override
    public void update(Observable o, Object arg) {
        // Each notification is cast to ApiResult; codes not listed here are ignored.
        ApiResult message = (ApiResult) arg;
        switch (message.code) {
            case 2019:
            case 2023:
            case 4007://删除历史
            case 40010://历史完成
                view.setTabVisibility(View.VISIBLE);
                view.setScrollEnabled(true);
                break;
            case 2022:
            case 4009://长按出现编辑状态
                view.setTabVisibility(View.GONE);
                view.setScrollEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * java.util.Observable skips an observer that is already registered, so a repeated call does
     * not double the updates; detach must run to release the presenter from the two singletons.
     */
    public void attach(){
        SubscribeModel.getInstance().addObserver(this);
        ComicListManager.getInstance().addObserver(this);
    }

    public void detach() {
        SubscribeModel.getInstance().deleteObserver(this);
        ComicListManager.getInstance().deleteObserver(this);
    }
}
