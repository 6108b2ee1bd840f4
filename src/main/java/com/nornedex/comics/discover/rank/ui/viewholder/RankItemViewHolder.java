/*
 * Binds one ranked comic into a normal list row: title, latest-info text, new badge, update date,
 * author, cover and the displayed rank number. The cover loads over a placeholder, and on success
 * the shadow behind it is sized to the cover. setItemClickListener tags the row with its adapter
 * position, so RankAdapter can find the comic again when the row is clicked.
 */
package com.nornedex.comics.discover.rank.ui.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nornedex.comics.R;
import com.nornedex.comics.image.ImageCallback;
import com.nornedex.comics.image.ImageLoader;
import com.nornedex.comics.pojo.Comic;
import com.nornedex.comics.utils.DisplayUtils;
import com.nornedex.comics.widget.ShadowLayerView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RankItemViewHolder extends RecyclerView.ViewHolder {
    public SimpleDraweeView cover;
    public TextView title;
    public TextView latestInfo;
    public TextView updateTime;
    public TextView author;
    public ImageView newIcon;
    /**
     * Month-day pattern in the default locale and time zone, one instance per holder.
     */
    private SimpleDateFormat dateFormat;
    private TextView rank;
    private LinearLayout itemLayout;
    private ShadowLayerView shadow;
    private Context context;

    public RankItemViewHolder(View itemView, Context context) {
        super(itemView);
        this.dateFormat = new SimpleDateFormat("MM-dd");
        this.context = context;
        itemLayout = (LinearLayout) itemView.findViewById(R.id.home_rank_item_view);
        cover = (SimpleDraweeView) itemView.findViewById(R.id.home_rank_item_civ_cover);
        title = (TextView) itemView.findViewById(R.id.home_rank_item_tv_title);
        latestInfo = (TextView) itemView.findViewById(R.id.home_rank_item_tv_latest_info);
        updateTime = (TextView) itemView.findViewById(R.id.home_rank_item_tv_update_time);
        author = (TextView) itemView.findViewById(R.id.home_rank_item_tv_author);
        newIcon = (ImageView) itemView.findViewById(R.id.home_rank_iv_new);
        rank = (TextView) itemView.findViewById(R.id.home_rank_item_rank);
        shadow = (ShadowLayerView) itemView.findViewById(R.id.rank_normal_shadow_bg);
    }

    /**
     * rankIndex is shown as given, and RankAdapter passes the adapter position plus 3. The author
     * must be non-null.
     */
    public void bindData(Comic comic, int rankIndex) {
        title.setText(comic.title);
        latestInfo.setText(comic.lastComicDesc);
        newIcon.setVisibility(comic.isNew ? View.VISIBLE : View.GONE);
        // mtime is treated as seconds and scaled to milliseconds, and 1000L keeps the product in
        // long arithmetic. For mtime 86400 the date is 86,400,000 ms, shown as 01-02 in a UTC time
        // zone.
        updateTime.setText(dateFormat.format(new Date(comic.mtime * 1000L)));
        author.setText(comic.author.nickname);
        GenericDraweeHierarchy hierarchy = cover.getHierarchy();
        hierarchy.setPlaceholderImage(R.drawable.search_fake_cover);
        cover.setHierarchy(hierarchy);
        ImageLoader.loadUrl(cover, comic.cover, new ImageCallback<com.facebook.imagepipeline.image.ImageInfo>() {
            @Override
            public void onSuccess(com.facebook.imagepipeline.image.ImageInfo data) {
                adjustShadowSize(shadow, cover);
            }

            // On failure the shadow keeps whatever size and visibility it had before.
            @Override
            public void onFailure() {

            }
        });
        rank.setText(String.valueOf(rankIndex));
    }

    /**
     * The width copies the cover's measured width and the height adds 8 dp, 2 dp more than the
     * header shadows. For a 200 by 260 px cover with dpToPx(8.0F) at 24, the shadow is 200 by 284
     * px.
     */
    private void adjustShadowSize(View itemShadow, View itemContent) {
        itemShadow.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams itemShadowParams = (FrameLayout.LayoutParams) itemShadow.getLayoutParams();
        itemShadowParams.width = itemContent.getMeasuredWidth();
        itemShadowParams.height = itemContent.getMeasuredHeight() + DisplayUtils.dpToPx(8.0F);
        itemShadow.setLayoutParams(itemShadowParams);
    }

    public void setItemClickListener(View.OnClickListener receiver, int position) {
        // RankAdapter.onClick reads this tag back as an int, so it must stay an Integer.
        itemLayout.setTag(position);
        itemLayout.setOnClickListener(receiver);
    }
}
