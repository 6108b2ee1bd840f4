/*
 * Fills a large comic row with the comic's cover, title and category, taken from
 * RecommendItem.comic. A placeholder cover shows until the image loads. bindClick tags the row
 * with its item index for RecommendAdapter.onClick.
 */
package com.nornedex.comics.discover.recommend.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nornedex.comics.R;
import com.nornedex.comics.discover.recommend.model.RecommendItem;
import com.nornedex.comics.image.ImageLoader;

public class LargeComicHolder extends RecyclerView.ViewHolder {

    private SimpleDraweeView cover;
    private TextView title;
    private TextView category;
    private Context context;
    public LargeComicHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        cover = (SimpleDraweeView) itemView.findViewById(R.id.recommend_item_comic_large_riv_cover);
        title = (TextView) itemView.findViewById(R.id.recommend_item_banner_tv_title);
        category = (TextView) itemView.findViewById(R.id.recommend_item_banner_tv_cate);
    }


    public void bind(RecommendItem item){
        // The placeholder is set before loading starts, so it shows until the cover image arrives.
        GenericDraweeHierarchy hierarchy = cover.getHierarchy();
        hierarchy.setPlaceholderImage(R.drawable.myballot_fake_cover);
        cover.setHierarchy(hierarchy);

        // item.comic must not be null, because the cover, title and category are all read from it.
        ImageLoader.loadUrl(cover,item.comic.cover);

        title.setText(item.comic.title);
        category.setText(item.comic.category);
    }

    /**
     * Takes the listener before the index, the reverse of the other recommendation holders.
     */
    public void bindClick(View.OnClickListener listener, int pos){
        itemView.setTag(pos);
        itemView.setOnClickListener(listener);
    }
}
