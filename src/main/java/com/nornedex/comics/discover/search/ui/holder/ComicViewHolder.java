/*
 * Holds the views of one comic search result row and fills them from a Comic: title, latest
 * chapter text, follower count, new badge, update date and cover image.
 */
package com.nornedex.comics.discover.search.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nornedex.comics.R;
import com.nornedex.comics.image.ImageLoader;
import com.nornedex.comics.pojo.Comic;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @description 漫画展示item viewholder
 */
public class ComicViewHolder extends RecyclerView.ViewHolder {

  public TextView title, latestInfo, updateTime, subNum;
  public SimpleDraweeView cover;
  public ImageView newBadge;

  private Context context;
  /**
   * Formats month and day only, in the default time zone and locale.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");

  public ComicViewHolder(View v, Context context) {
    super(v);
    this.context = context;
    cover = (SimpleDraweeView) v.findViewById(R.id.comics_search_item_civ_cover);
    title = (TextView) v.findViewById(R.id.comics_search_item_tv_title);
    latestInfo = (TextView) v.findViewById(R.id.comics_search_item_tv_latest_info);
    updateTime = (TextView) v.findViewById(R.id.comics_search_item_tv_update_time);
    subNum = (TextView) v.findViewById(R.id.comics_search_item_tv_sub_num);
    newBadge = (ImageView) v.findViewById(R.id.comics_search_iv_new);
  }

  public void bind(Comic comic) {
    title.setText(comic.title);
    latestInfo.setText(comic.lastComicDesc);
    subNum.setText(comic.subNum + "人追番");
    newBadge.setVisibility(comic.isNew ? View.VISIBLE : View.GONE);
    // mtime is treated as seconds, and the 1000L literal keeps the product in long arithmetic. An
    // mtime of 86,400 gives 86,400,000 ms, one day after the epoch.
    updateTime.setText(dateFormat.format(new Date(comic.mtime * 1000L)));

    // The placeholder is set again on every bind, so a recycled row shows it until the new cover
    // loads.
    GenericDraweeHierarchy hierarchy = cover.getHierarchy();
    hierarchy.setPlaceholderImage(R.drawable.search_fake_cover);
    cover.setHierarchy(hierarchy);
    ImageLoader.loadUrl(cover, comic.cover);
  }

  /**
   * Stores the position as the item view's tag, which the adapter's onClick casts back to int.
   */
  public void setItemClickListener(View.OnClickListener listener, int position) {
    itemView.setTag(position);
    itemView.setOnClickListener(listener);
  }
}
