/*
 * Shows a flat list of comics with an optional loading footer after the last one. setComics swaps
 * the list and redraws everything. setShowLoadMore adds or removes the footer row with a matching
 * insert or remove notice. showNoMoreData changes the footer text through the holder kept when the
 * footer was created. Clicks on a row or on its continue icon open that comic's catalogue screen.
 */
package com.nornedex.comics.discover.recommend.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.comics.R;
import com.nornedex.comics.browser.catagolue.BrowseCatagolueActivity;
import com.nornedex.comics.discover.classify.ui.holder.LoadingMoreViewHolder;
import com.nornedex.comics.discover.recommend.ui.holder.WholeComicHolder;
import com.nornedex.comics.pojo.Comic;

import java.util.ArrayList;
import java.util.List;

public class WholeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;
    /**
     * Holds the list object passed to setComics itself, not a copy. It must not be null, because
     * getItemCount reads its size.
     */
    private List<Comic> comics = new ArrayList<>();
    private boolean showLoadMore = false;
    /**
     * The last footer holder created, kept so showNoMoreData can reach it outside of binding.
     */
    private LoadingMoreViewHolder loadingHolder;

    public WholeAdapter(Context context) {
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == -1){
            // Inflated with no parent, so the parent's layout params are not applied to the
            // footer.
            View view = LayoutInflater.from(context).inflate(R.layout.comice_loading_more,null,false);
            loadingHolder = new LoadingMoreViewHolder(view);
            return loadingHolder;
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_whole_recycle_item, parent, false);
            return new WholeComicHolder(view,context);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each bind resets the footer to the common no-more-data text, replacing any text set
        // through showNoMoreData.
        if(holder instanceof LoadingMoreViewHolder){
            ((LoadingMoreViewHolder) holder).showText(context.getResources().getString(R.string.common_no_more_data));
        }

        if(holder instanceof WholeComicHolder){
            ((WholeComicHolder) holder).bind(comics.get(position));
            ((WholeComicHolder) holder).bindClick(this,position);
        }


    }

    @Override
    public int getItemCount() {
        return showLoadMore?comics.size()+1:comics.size();
    }


    @Override
    public void onClick(View v) {
        int pos = (int) v.getTag();
        // Ignores tags that no longer point into the list, such as an index kept from a longer
        // list before setComics.
        if(pos >= comics.size())
            return;


        switch (v.getId()){
            case R.id.recommend_whole_item_view:
            case R.id.recommend_whole_item_iv_continue:
                Intent intent = new Intent(context, BrowseCatagolueActivity.class);
                intent.putExtra("comic",comics.get(pos));
                intent.putExtra("from", "recommend");
                intent.putExtra("category",comics.get(pos).title);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
                break;
        }
    }

    public void setComics(List<Comic> comics) {
        this.comics = comics;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return isLoadMorePosition(position)?-1:-2;
    }

    public void setShowLoadMore(boolean show){
        // Notifies only when the flag actually changes. When the footer is hidden, the count drops
        // back to the list size, so the removed index equals the size; for example, 10 comics
        // remove row 10.
        if(showLoadMore !=show) {
            this.showLoadMore = show;
            if (show) {
                // After the flag is set, getItemCount is size+1, so the footer's index is size.
                notifyItemInserted(getItemCount() - 1);
            } else {
                notifyItemRemoved(getItemCount());
            }
        }
    }


    public boolean isLoadMorePosition(int pos){
        // The footer sits at the index just past the last comic, and only while showLoadMore is
        // set.
        return pos == comics.size() && showLoadMore;
    }

    public void showNoMoreData(String text){
        if(loadingHolder!=null)
            loadingHolder.showText(text);
    }
}
