/*
 * Holds the views of one history row and fills them from a Comic: the text fields, the cover
 * image, the continue or subscribe icon, and either the checkbox or the continue button depending
 * on select mode. bindListeners tags each clickable view with the row position, so one shared
 * listener can tell rows apart.
 */
package com.nornedex.comics.history.ui;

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
import com.nornedex.comics.widget.click.ViewClickHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HistoryViewHolder extends RecyclerView.ViewHolder {
    /**
     * Shows month and day only, using the default locale and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
    public SimpleDraweeView cover;
    public TextView titleView;
    public TextView updateTitleView;
    public TextView timeView;
    public TextView sourceView;
    public ImageView continueButton;
    public ImageView checkbox;
    private Context context;

    public HistoryViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        cover = (SimpleDraweeView) itemView.findViewById(R.id.comics_mine_history_item_civ_cover);
        titleView = (TextView) itemView.findViewById(R.id.comics_mine_history_item_tv_title);
        updateTitleView = (TextView) itemView.findViewById(R.id.comics_mine_history_item_tv_update_title);
        timeView = (TextView) itemView.findViewById(R.id.comics_mine_history_item_tv_time);
        sourceView = (TextView) itemView.findViewById(R.id.comics_mine_history_item_tv_source);
        continueButton = (ImageView) itemView.findViewById(R.id.comics_mine_history_item_iv_continue);
        checkbox = (ImageView) itemView.findViewById(R.id.comics_mine_history_item_checkbox);
    }

    public void bind(Comic entry, boolean selectMode) {
        titleView.setText(entry.title);
        // mtime is in seconds, and the long literal makes the product a long. A value such as
        // 1700000000 becomes 1700000000000 ms without overflowing int.
        timeView.setText(dateFormat.format(new Date(entry.mtime * 1000L)));
        updateTitleView.setText(entry.lastComicDesc);
        sourceView.setText("来源于 " + entry.source);
        // Subscribed comics show the continue icon and others the subscribe icon, matching the
        // adapter's click handling.
        continueButton.setImageResource(entry.isSub ? R.drawable.mine_history_continue : R.drawable.browse_bottom_sub_icon);

        // The placeholder is set again on every bind, so a recycled row shows it while the new
        // cover loads.
        GenericDraweeHierarchy hierarchy = cover.getHierarchy();
        hierarchy.setPlaceholderImage(R.drawable.search_fake_cover);
        cover.setHierarchy(hierarchy);
        ImageLoader.loadUrl(cover, entry.cover);
        if (selectMode) {
            checkbox.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.GONE);
        } else {
            checkbox.setVisibility(View.GONE);
            continueButton.setVisibility(View.VISIBLE);

        }
        // The checkbox image is refreshed even when the checkbox is hidden, so a recycled row
        // never keeps the previous comic's checked state.
        updateCheckbox(entry);
    }

    public void updateCheckbox(Comic entry) {
        if (entry.isSelected) {
            checkbox.setImageResource(R.drawable.long_click_checked);
        } else {
            checkbox.setImageResource(R.drawable.long_click_uncheck);
        }
    }

    /**
     * Tags must be reset on every bind because holders are recycled for other positions. The
     * checkbox gets a plain click listener, while the row and the button go through
     * ViewClickHelper.
     */
    public void bindListeners(View.OnClickListener listener, int position) {
        itemView.setTag(position);
        ViewClickHelper.setOnClickListener(itemView, listener);
        continueButton.setTag(position);
        ViewClickHelper.setOnClickListener(continueButton, listener);
        checkbox.setTag(position);
        checkbox.setOnClickListener(listener);
    }
}
