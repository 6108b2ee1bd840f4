/*
 * Holds the banner view and search icon found in the banner row layout, which ViewHolderFactory
 * inflates for view type -5. It binds no data and sets no listeners itself.
 */
package com.nornedex.comics.discover.recommend.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.nornedex.comics.R;
import com.nornedex.comics.discover.recommend.ui.banner.Banner;

public class BannerHolder extends RecyclerView.ViewHolder {


    private Context context;

    private Banner banner;
    private ImageView searchIcon;

    public BannerHolder(View itemView, Context context) {
        super(itemView);
        banner = (Banner) itemView.findViewById(R.id.recommend_item_banner);
        searchIcon = (ImageView) itemView.findViewById(R.id.recommend_item_banner_iv_search);
        this.context = context;
    }
}
