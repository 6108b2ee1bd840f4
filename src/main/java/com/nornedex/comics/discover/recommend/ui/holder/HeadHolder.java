/*
 * Fills a section head row with the section's title and optional icon. It shows the view-all text
 * and arrow only when the item has a hasMore value. bindClick stores the item index as the row's
 * tag, and RecommendAdapter.onClick reads it back to open the full list for that section.
 */
package com.nornedex.comics.discover.recommend.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornedex.comics.R;
import com.nornedex.comics.discover.recommend.model.RecommendItem;
import com.nornedex.comics.image.ImageLoader;

public class HeadHolder  extends RecyclerView.ViewHolder {

    private TextView title;
    private TextView viewAll;
    private ImageView moreIcon;
    private SimpleDraweeView icon;
    private Context context;

    public HeadHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        title = (TextView) itemView.findViewById(R.id.recommend_item_head_tv_title);
        viewAll = (TextView) itemView.findViewById(R.id.recommend_item_head_tv_all);
        moreIcon = (ImageView) itemView.findViewById(R.id.recommend_item_head_iv_more);
        icon = (SimpleDraweeView) itemView.findViewById(R.id.recommend_item_head_ic_icon);
    }

    public void bind(RecommendItem item){
        title.setText(item.title);
            // Uses the same hasMore test that RecommendAdapter applies when deciding whether the
            // head is clickable.
            viewAll.setVisibility(TextUtils.isEmpty(item.hasMore) ? View.GONE : View.VISIBLE);
        moreIcon.setVisibility(TextUtils.isEmpty(item.hasMore)? View.GONE : View.VISIBLE);
            // When icon is empty, no load is made, so the view keeps whatever image it already
            // shows.
            if(!TextUtils.isEmpty(item.icon)){
                ImageLoader.loadUrl(icon, item.icon);
            }

    }

    /**
     * The tag must be the item index (adapter position minus one), because that is how onClick
     * looks up the item.
     */
    public void bindClick(int pos, View.OnClickListener listener){
        itemView.setTag(pos);
        itemView.setOnClickListener(listener);
    }

}
