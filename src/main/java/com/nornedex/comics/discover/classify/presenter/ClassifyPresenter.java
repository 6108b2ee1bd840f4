/*
 * Connects one tab's ComicListModel to a ClassifyView and a ComicListAdapter by turning the
 * ApiResult codes from the model and from ComicListManager into adapter notifications, footer
 * changes and messages. selectTab must run first, because every other method reads comicModel.
 * bindAdapter then registers this presenter with both sources and detach removes it. Filter values
 * are read from the CategoryActivity when the list is refreshed.
 */
package com.nornedex.comics.discover.classify.presenter;

import android.content.Context;
import android.view.View;

import com.nornedex.comics.ApiResult;
import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.R;
import com.nornedex.comics.bookshelf.history.ComicListManager;
import com.nornedex.comics.discover.classify.contract.ClassifyView;
import com.nornedex.comics.discover.classify.model.ComicListModel;
import com.nornedex.comics.discover.classify.ui.CategoryActivity;
import com.nornedex.comics.discover.classify.ui.adapter.ComicListAdapter;
import com.nornedex.comics.pojo.Comic;
import com.nornedex.comics.ui.base.BasePresenter;

import java.util.Observable;
import java.util.Observer;

public class ClassifyPresenter extends BasePresenter<ClassifyView>
        implements Observer {

    private ComicListModel comicModel;

    private ComicListAdapter adapter;

    /**
     * Its presenter supplies the tab models and its getters supply the filter values.
     */
    private CategoryActivity activity;

    public ClassifyPresenter(CategoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void update(Observable o, Object data) {
        // Every notification is cast to ApiResult, and codes without a case are ignored.
        ApiResult result = (ApiResult) data;
        switch (result.code) {
            // Sent after reset: the placeholders are redrawn and the footer is hidden.
            case 1001:
                view.setLoadingVisibility(View.GONE);
                adapter.setFooterEnabled(false);
                adapter.notifyDataSetChanged();
                break;
            case 1002:
                adapter.notifyDataSetChanged();
                break;
            case 1003:
                // An empty result shows the empty view; otherwise only the new rows are inserted,
                // so with a list of 30 and 10 added the insert starts at 20 with a count of 10.
                if (comicModel.getComics().size() == 0) {
                    view.setEmptyVisibility(View.VISIBLE);
                    adapter.setFooterEnabled(false);
                } else {
                    adapter.setFooterEnabled(true);
                    int increased = (Integer) result.payload;
                    adapter.notifyItemRangeInserted(comicModel.getComics().size() - increased, increased);
                    view.setEmptyVisibility(View.GONE);
                }
                break;
            case 1004:
                hideLoading();
                view.showMessageRes(R.string.common_network_err);
                break;
            // Sent when a normal load reaches the last page.
            case 1005:
                adapter.setFooterText(ComicsApplication.getInstance().getResources().getString(R.string.common_no_more_data));
                break;
            case 1006:
                hideLoading();
                view.showMessageRes(R.string.common_wrong_time);
                break;
            case 1007:
                view.showToast2("刷新成功!");
                adapter.notifyDataSetChanged();
                break;
            case 1008:
                view.showToast2("网络错误!");
                break;
            case 1009:
                view.showToast2("没有更多数据!");
                break;
            case 1010:
                view.showToast2("系统时间不对!");
                break;
            case 1011:
                view.showToast2("刷新成功!");
                break;
            case 1012:
                view.showToastRes(R.string.common_network_err);
                break;
            case 1013:
                adapter.notifyDataSetChanged();
                break;
            // The payload is the adapter position to redraw.
            case 2005:
                adapter.notifyItemChanged((Integer) result.payload);
                break;
            // The payload is a Comic whose history url is copied into the matching list entry; the
            // adapter is not refreshed here.
            case 4016:
                Comic clickedComic = (Comic) result.payload;
                comicModel.updateComic(clickedComic);
                break;
        }
    }

    public void selectTab(int index) {
        // getTab returns null while the tabs are still loading, which leaves comicModel null.
        this.comicModel = activity.getPresenter().getTab(index);
    }

    public void refreshComics() {
        // Pairing: regionId takes getTollParam and genreId takes getStatusParam. The load
        // continues from the model's current next-page URL; nothing is reset here.
        comicModel.sortBy = activity.getSortParam();
        comicModel.regionId = activity.getTollParam();
        comicModel.genreId = activity.getStatusParam();
        comicModel.load(false, false);
    }

    public void bindAdapter(Context context) {
        adapter = new ComicListAdapter(context, this);
        comicModel.addObserver(this);
        view.setAdapter(adapter);

        // The footer shows only once real data is in the list; while placeholders remain,
        // isFirstLoad is true and the footer stays hidden.
        adapter.setFooterEnabled((!comicModel.isFirstLoad() && comicModel.getComics().size() > 0));
        // Registered so that codes ComicListManager publishes also reach update.
        ComicListManager.getInstance().addObserver(this);
    }


    public void updateEmptyState() {
        if (comicModel.getComics().isEmpty()) {
            view.setEmptyVisibility(View.VISIBLE);
        } else {
            view.setEmptyVisibility(View.GONE);
        }
    }

    private void hideLoading() {
        adapter.setFooterEnabled(false);
    }

    public String getTabLabel() {
        return comicModel.getTabLabel();
    }

    public boolean isFirstLoad() {
        return comicModel.isFirstLoad();
    }

    public int getItemType(int position) {
        // Returns the adapter's span size for the position.
        return adapter.getSpanSize(position);
    }

    public void detach() {
        // Removes this presenter from both sources registered in bindAdapter.
        comicModel.deleteObserver(this);
        ComicListManager.getInstance().deleteObserver(this);
    }

    public boolean hasNoMore() {
        return comicModel.isLastPage();
    }

    public void loadMore() {
        // Shows the footer while the next page loads; on the last page it only sets the
        // no-more-data text.
        if (!comicModel.isLastPage()) {
            adapter.setFooterEnabled(true);
            comicModel.load(true, false);
        }else {
            adapter.setFooterText(ComicsApplication.getInstance().getResources().getString(R.string.common_no_more_data));
        }
    }

    public int getComicCount() {
        return comicModel.getComics().size();
    }

    public Comic getComic(int position) {
        return comicModel.getComics().get(position);
    }

    public String getTabTitle() {
        return comicModel.getTabLabel();
    }
}
