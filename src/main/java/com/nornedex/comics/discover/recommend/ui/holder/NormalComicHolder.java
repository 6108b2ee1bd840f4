/*
 * Fills a normal comic row with the comic's cover, title and category. It is used for both view
 * types -3 and -4. For -4 the cover is forced square, and for other types it keeps the aspect
 * ratio set by the layout. bindClick tags the row with its item index for
 * RecommendAdapter.onClick.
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

public class NormalComicHolder extends RecyclerView.ViewHolder {

    private SimpleDraweeView cover;
    private TextView title;
    private TextView category;
    private Context context;
    public NormalComicHolder(View itemView,Context context) {
        super(itemView);
        this.context = context;
        cover = (SimpleDraweeView) itemView.findViewById(R.id.recommend_item_normal_riv_cover);
        title = (TextView) itemView.findViewById(R.id.recommend_item_normal_tv_title);
        category = (TextView) itemView.findViewById(R.id.recommend_item_normal_tv_cate);

    }

    public void bind(RecommendItem item){
        // view type -4 shows a square cover
        if(item.viewType == -4){
            // RecyclerView reuses a holder only for items of the same view type, so a cover made
            // square here never shows a -3 item.
            cover.setAspectRatio(1.0f);
        }
        GenericDraweeHierarchy hierarchy = cover.getHierarchy();
        hierarchy.setPlaceholderImage(R.drawable.discovery_fake_cover_bg);
        cover.setHierarchy(hierarchy);

        ImageLoader.loadUrl(cover,item.comic.cover);
        title.setText(item.comic.title);
        category.setText(item.comic.category);
    }

    /**
     * Takes the index before the listener, matching how RecommendAdapter calls it.
     */
    public void bindClick(int pos, View.OnClickListener listener){
        itemView.setTag(pos);
        itemView.setOnClickListener(listener);
    }
}
