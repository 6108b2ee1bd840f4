/*
 * Drives one ranking list from a RankPresenter, which supplies row counts, comics and the current
 * tab. getItemViewType turns each adapter position into a code, and ViewHolderFactory maps that
 * code to a holder. While the presenter reports isReplaceOnLoad, every row is a skeleton.
 * Otherwise row 0 is the top-three header, the last row is a no-more-data footer and the rows
 * between are ranked items. Item clicks return to this adapter through the position tag set on
 * each row, and open the comic after two analytics events.
 */
package com.nornedex.comics.discover.rank.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.comics.R;
import com.nornedex.comics.browser.catagolue.BrowseCatagolueActivity;
import com.nornedex.comics.discover.classify.ui.holder.LoadingMoreViewHolder;
import com.nornedex.comics.discover.rank.presenter.RankPresenter;
import com.nornedex.comics.discover.rank.ui.viewholder.RankHeaderViewHolder;
import com.nornedex.comics.discover.rank.ui.viewholder.RankItemViewHolder;
import com.nornedex.comics.discover.rank.ui.viewholder.ViewHolderFactory;
import com.nornedex.comics.utils.statistics.Analytics;

public class RankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    private RankPresenter presenter;

    public RankAdapter(Context context, RankPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolderFactory.createViewHolder(parent, viewType,context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skeleton codes -5 and -6 fall through to default, because those holders fill themselves
        // in their constructors.
        switch (getItemViewType(position)) {
            case -1:
                RankItemViewHolder itemViewHolder = (RankItemViewHolder) holder;
                // Row 0 is the header holding ranks 1 to 3, so adapter position 1 binds
                // getComic(3) and shows rank 4; the shown rank is always the comic index plus one.
                itemViewHolder.bindData(presenter.getComic(position + 2), position + 3);
                itemViewHolder.setItemClickListener(this, position);
                break;

            case -3:
                LoadingMoreViewHolder footerViewHolder = (LoadingMoreViewHolder) holder;
                footerViewHolder.showText(context.getResources().getString(R.string.common_no_more_data));
                break;

            case -2:
                RankHeaderViewHolder headerViewHolder = (RankHeaderViewHolder) holder;
                headerViewHolder.bindData(presenter.getCurrentTab());
                headerViewHolder.bindClickListeners();
                break;

            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The row count is one less than the presenter's count, so the last adapter position is
        // presenter.getItemCount() - 2, which getItemViewType reports as the footer.
        return presenter.getItemCount()-1;
    }

    @Override
    public void onClick(View view) {
        // The tag is the adapter position stored by setItemClickListener, mapped to
        // getComic(position + 2) exactly as in binding.
        int position = (int) view.getTag();
        switch (view.getId()) {

            case R.id.home_rank_item_view: {
                Analytics.onEvent("Trace_Content_Rank_Click_HX", "rank_name", presenter.getTitle());
                Analytics.onEvent("Trace_Content_Source_Click_HX", "source", "rank");
                Intent intent = new Intent(context, BrowseCatagolueActivity.class);
                intent.putExtra("comic", presenter.getComic(position+2));
                intent.putExtra("from", "rank");
                intent.putExtra("rank", presenter.getTitle());
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                break;
            }

            default:
                break;
        }
    }

    // -6/-5: placeholder header/item while loading; -2: header, -3: footer, -1: normal item
    @Override
    public int getItemViewType(int position) {
        if(presenter.isReplaceOnLoad()) {
            return position == 0 ? -6 : -5;
        }

        return position == 0 ? -2 : position == presenter.getItemCount() - 2 ? -3 : -1;
    }
}
