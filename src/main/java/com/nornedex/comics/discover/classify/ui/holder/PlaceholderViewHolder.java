/*
 * Fills the regular comic item layout with fake background drawables for the cover, title and
 * count, once, in the constructor. There is no bind method, so a reused holder keeps this same
 * skeleton look.
 */
package com.nornedex.comics.discover.classify.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornedex.comics.R;

/**
 * 设置默认图的ViewHolder
 */
public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

    public PlaceholderViewHolder(View itemView) {
        super(itemView);
        SimpleDraweeView cover = (SimpleDraweeView) itemView.findViewById(R.id.comics_discovery_item_civ_cover);
        cover.setImageResource(R.drawable.discovery_fake_cover_bg);
        itemView.findViewById(R.id.comics_discovery_item_tv_title).setBackgroundResource(R.drawable.discovery_fake_title_bg);
        itemView.findViewById(R.id.comics_discovery_item_tv_count).setBackgroundResource(R.drawable.discovery_fake_subtitle_bg);
    }
}
