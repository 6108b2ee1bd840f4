/*
 * Maps each recommendation view type to a layout and a holder. Types -6 and -7 are the entrance
 * and footer rows set by RecommendAdapter.getItemViewType. The other types come from the items'
 * viewType values. Each holder receives the context it needs to start screens or load images.
 */
package com.nornedex.comics.discover.recommend.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.comics.R;
import com.nornedex.comics.discover.classify.ui.holder.LoadingMoreViewHolder;

public class ViewHolderFactory {

    public static RecyclerView.ViewHolder create(ViewGroup parent,int viewType,Context context){
        RecyclerView.ViewHolder viewHolder = null;
        // Any view type not listed leaves the holder null. That means every type produced by
        // getItemViewType must appear here.
        switch (viewType){
            case -6:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_recycle_item_comics_entrance, parent, false);
                viewHolder = new EntranceHolder(view1,context);
                break;
            // Type -5 gets a BannerHolder, which binds no data.
            case -5:
                View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_recycle_item_banner, parent, false);
                viewHolder =  new BannerHolder(view2,context);
                break;
            case -2:
                View view3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_recycle_item_head, parent, false);
                viewHolder =  new HeadHolder(view3,context);
                break;
            case -3:
                View view4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_recycle_item_comic_normal, parent, false);
                viewHolder =  new NormalComicHolder(view4,context);
                break;
            case -1:
                View view5 = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_recycle_item_comic_large, parent, false);
                viewHolder =  new LargeComicHolder(view5,context);
                break;
            // Type -4 uses the same layout and holder as -3; NormalComicHolder makes the cover
            // square for it.
            case -4:
                View view6 = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_recycle_item_comic_normal, parent, false);
                viewHolder =  new NormalComicHolder(view6,context);
                break;
            case -7:
                // Inflated with no parent, so the parent's layout params are not applied to the
                // footer.
                View view8 = LayoutInflater.from(parent.getContext()).inflate(R.layout.comice_loading_more, null, false);
                viewHolder = new LoadingMoreViewHolder(view8);
                break;
        }
        return viewHolder;
    }
}
