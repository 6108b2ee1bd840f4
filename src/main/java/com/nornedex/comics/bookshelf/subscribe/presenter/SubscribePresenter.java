/*
 * Keeps the subscription list screen in step with the shared SubscribeModel and ComicListManager
 * singletons. After start registers it as an observer of both, each notification arrives in update
 * as an ApiResult, and its code picks which view calls to make. Most branches pass the view the
 * adapter built by initAdapter, so that call has to come first for the view to receive a real
 * adapter. The reachedEnd flag is set once a branch finds no further page and is cleared only by
 * resetPaging. stop clears the subscriptions, resets the comic list and unregisters from both
 * models, undoing start.
 */
package com.nornedex.comics.bookshelf.subscribe.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.R;
import com.nornedex.comics.bookshelf.history.ComicListManager;
import com.nornedex.comics.subscribe.model.SubscribeModel;
import com.nornedex.comics.bookshelf.subscribe.ui.adapter.SubscribeAdapter;
import com.nornedex.comics.subscribe.view.SubscribeListView;
import com.nornedex.comics.mine.UserManager;
import com.nornedex.comics.pojo.Comic;
import com.nornedex.comics.ui.base.BasePresenter;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SubscribePresenter extends BasePresenter<SubscribeListView> implements Observer{

    /**
     * Set by the branches that find the list exhausted (2002, 2010, 2012, 2013, 2019); read by
     * case 2001 and isReachedEnd, and cleared only by resetPaging.
     */
    private boolean reachedEnd=false;
    /**
     * Created only in initAdapter and null before that, so getSpanSize throws if it is called
     * first.
     */
    private SubscribeAdapter adapter;

    @Override
    public void update(Observable observable, Object data) {
        // Every notification from either observed model must carry an ApiResult: any other type
        // fails this cast, and null data fails on result.code.
        ApiResult result= (ApiResult) data;
        switch (result.code){
            case 4016:
            case 4017:
                // The payload is matched against the subscribed list with contains and indexOf, so
                // it is found by equals rather than by identity; when it is absent nothing
                // happens.
                Comic history=(Comic) result.payload;
                if(SubscribeModel.getInstance().getSubscribedComics().contains(history)){
                    int index=SubscribeModel.getInstance().getSubscribedComics().indexOf(history);
                    // Only the history url is copied into the listed entry, and only when both
                    // sides carry a history object; the view is then given the entry's index.
                    if(SubscribeModel.getInstance().getSubscribedComics().get(index).history!= null && history.history!=null){
                        SubscribeModel.getInstance().getSubscribedComics().get(index).history.url=history.history.url;
                        view.onItemSelected(adapter,index);
                    }
                }
                break;

            case 2001:
                // The view gets true only when no more pages remain and the list is not empty; for
                // example, reachedEnd true with 0 comics still gives false.
                if(reachedEnd&& SubscribeModel.getInstance().getSubscribedComics().size()!=0){
                    view.onCheckedChanged(adapter,true);
                }
                else{
                    view.onCheckedChanged(adapter,false);
                }
                view.setScrollEnabled(true);
                view.onEditModeEntered(adapter);
                view.onItemRemoved(0);
                view.refresh();
                break;

            case 2002:
                view.setScrollEnabled(true);
                view.onCheckedChanged(adapter,false);
                // Removes the payload comic by index if it is still listed; a comic that is
                // already gone skips removal, but the emptiness checks below still run.
                Comic comic=(Comic) result.payload;
                List<Comic> deletedList=SubscribeModel.getInstance().getSubscribedComics();
                if(deletedList.contains(comic)){
                    int index=deletedList.indexOf(comic);
                    SubscribeModel.getInstance().getSubscribedComics().remove(index);
                    view.onEditModeEntered(adapter);
                }
                // An emptied list that still has a next-page url restarts paging from the first
                // page instead of ending.
                if(deletedList.isEmpty()&& !TextUtils.isEmpty(SubscribeModel.getInstance().getNextUrl())){
                    SubscribeModel.getInstance().resetUrl();
                    SubscribeModel.getInstance().loadSubscriptions(true);
                }
                // An emptied list with no next page calls the view's onFragmentHidden and marks
                // paging as finished.
                if(deletedList.isEmpty()&& TextUtils.isEmpty(SubscribeModel.getInstance().getNextUrl())){
                    view.onFragmentHidden();
                    reachedEnd=true;
                }
                break;

            case 2003:
                view.setLoadingVisibility(View.VISIBLE);
                break;

            case 2005:
                Comic deletedComic=(Comic) result.payload;
                // Only a comic still in the list is reported; the view receives its index together
                // with the network error message.
                if(SubscribeModel.getInstance().getSubscribedComics().contains(deletedComic)){
                    int index=SubscribeModel.getInstance().getSubscribedComics().indexOf(deletedComic);
                    view.onItemSelected(adapter,index);
                    view.showMessageRes(R.string.common_network_err);
                }
                break;

            case 2007:
            case 2011:
                view.showMessageRes(R.string.common_wrong_time);
                break;

            case 2008:
                view.setScrollEnabled(true);
                view.onEditModeEntered(adapter);
                view.onSelectAllChanged(adapter,true);
                view.onItemDeselected(adapter,R.string.comics_loading_more);
                view.hideLoadingDelayed(500L);
                view.refresh();
                break;
            case 2009:
                view.onFragmentVisible();
                break;
            case 2010:
            case 2012:
                view.onFragmentHidden();
                reachedEnd=true;
                break;
            case 2013:
                reachedEnd=true;
                view.onCheckedChanged(adapter,true);
                view.onSelectAllChanged(adapter,false);
                view.onEditModeEntered(adapter);
                view.onLoadFinished();
                break;
            case 2014:
                view.setScrollEnabled(true);
                view.showMessage("刷新成功!");
                break;
            case 2015:
                view.setScrollEnabled(true);
                view.showMessageResId(R.string.common_network_err);
                break;
            case 2019:
                view.onItemInserted(View.GONE);
                view.setScrollEnabled(true);
                view.onLoadSuccess();
                // Same empty-list rule as case 2002: reload from the first page if a next url
                // exists, otherwise call onFragmentHidden and mark the end.
                if(SubscribeModel.getInstance().getSubscribedComics().isEmpty()){
                    if(TextUtils.isEmpty(SubscribeModel.getInstance().getNextUrl())){
                        view.onFragmentHidden();
                        reachedEnd=true;
                    }
                    else{
                        SubscribeModel.getInstance().resetUrl();
                        SubscribeModel.getInstance().loadSubscriptions(true);
                    }
                }
                break;
            case 2023:
                view.onLoadStart();
                break;

            case 2020:
                view.onLoadError();
                view.showMessageRes(R.string.watch_history_delete_failure);
                break;

            case 2028:
                view.onEditModeEntered(adapter);
                break;
            default:
                break;
        }
    }

    /**
     * Registers with SubscribeModel before asking it to load, so the results of that first load
     * reach update; ComicListManager is registered afterwards.
     */
    public void start(){
        SubscribeModel.getInstance().addObserver(this);
        SubscribeModel.getInstance().loadSubscriptions(true);
        ComicListManager.getInstance().addObserver(this);
    }

    public void initAdapter(Context context){
        adapter=new SubscribeAdapter(context);
        adapter.setEditMode(false);
        view.onEditModeExited(adapter);
    }

    /**
     * Reverses start: it clears the subscription data and the comic list, then unregisters from
     * both models, so start has to run again before update receives more results.
     */
    public void stop(){
        SubscribeModel.getInstance().clearSubscriptions();
        SubscribeModel.getInstance().deleteObserver(this);
        ComicListManager.getInstance().resetComics();
        ComicListManager.getInstance().deleteObserver(this);
    }

    public boolean isReachedEnd(){
        return reachedEnd;
    }

    /**
     * Returns false for a null list as well as for an empty one.
     */
    public boolean hasSubscriptions(){
        return SubscribeModel.getInstance().getSubscribedComics()!=null && SubscribeModel.getInstance().getSubscribedComics().size()>0;
    }

    /**
     * Loads with the given refresh flag, then asks UserManager to reload as well.
     */
    public void reload(boolean isRefresh){
        SubscribeModel.getInstance().loadSubscriptions(isRefresh);
        UserManager.getInstance().reLoad();
    }

    public void loadMore(){
        SubscribeModel.getInstance().notifyNetworkStatus();
    }

    /**
     * Resets the model's next-page url and clears reachedEnd, so later page results decide afresh
     * whether the end is reached.
     */
    public void resetPaging(){
        SubscribeModel.getInstance().resetUrl();
        reachedEnd=false;
    }

    /**
     * Delegates to the adapter, so initAdapter must have run first.
     */
    public int getSpanSize(int position){
        return adapter.getSpanSize(position);
    }

    public SubscribeAdapter getAdapter(){
        return adapter;
    }
}
