/*
 * Turns a normal rank row into a loading skeleton once, in the constructor. It sets a fake cover
 * image, puts placeholder backgrounds behind the title and author, and removes the latest-info
 * line from the layout. Because nothing is left to bind, the adapter's bind step skips this type.
 */
package com.nornedex.comics.discover.rank.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornedex.comics.R;

public class FakeItemViewHolder extends RecyclerView.ViewHolder{

    public FakeItemViewHolder(View itemView) {
        super(itemView);

        ((SimpleDraweeView) itemView.findViewById(R.id.home_rank_item_civ_cover)).setImageResource(R.drawable.discovery_fake_cover_bg);
        itemView.findViewById(R.id.home_rank_item_tv_title).setBackgroundResource(R.drawable.home_rank_fake_title_bg);
        itemView.findViewById(R.id.home_rank_item_tv_author).setBackgroundResource(R.drawable.home_rank_fake_subtitle_bg);
        itemView.findViewById(R.id.home_rank_item_tv_latest_info).setVisibility(View.GONE);
    }
}
