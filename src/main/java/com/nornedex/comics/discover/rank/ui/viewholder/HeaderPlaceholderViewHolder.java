/*
 * Shows the top-three header layout as a loading skeleton. The constructor looks up the same view
 * ids the real header uses and sets the three podium border images once. It then fills every slot
 * with fake title, subtitle and cover drawables through showPlaceholders. No comic data is bound,
 * so the adapter's bind step has nothing to do for this type.
 */
package com.nornedex.comics.discover.rank.ui.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornedex.comics.R;

public class HeaderPlaceholderViewHolder extends RecyclerView.ViewHolder {
    /**
     * Views of the second-place slot; the champion and third-place groups below follow the same
     * pattern.
     */
    public SimpleDraweeView runnerUpCover;
    public TextView runnerUpTitle;
    public TextView runnerUpAuthor;
    private ImageView runnerUpBorder;

    public SimpleDraweeView championCover;
    public TextView championTitle;
    public TextView championAuthor;
    private ImageView championBorder;

    public SimpleDraweeView thirdCover;
    public TextView thirdTitle;
    public TextView thirdAuthor;
    private ImageView thirdBorder;


    public HeaderPlaceholderViewHolder(View itemView, Context context) {
        super(itemView);
        runnerUpCover = (SimpleDraweeView) itemView.findViewById(R.id.home_rank_head_item_runner_up_civ_cover);
        runnerUpTitle = (TextView) itemView.findViewById(R.id.home_rank_head_item_runner_up_tv_title);
        runnerUpAuthor = (TextView) itemView.findViewById(R.id.home_rank_head_item_runner_up_tv_author);
        runnerUpBorder = (ImageView) itemView.findViewById(R.id.home_rank_head_item_runner_up_iv_border);

        championCover = (SimpleDraweeView) itemView.findViewById(R.id.home_rank_head_item_champion_civ_cover);
        championTitle = (TextView) itemView.findViewById(R.id.home_rank_head_item_champion_tv_title);
        championAuthor = (TextView) itemView.findViewById(R.id.home_rank_head_item_champion_tv_author);
        championBorder = (ImageView) itemView.findViewById(R.id.home_rank_head_item_champion_iv_border);

        thirdCover = (SimpleDraweeView) itemView.findViewById(R.id.home_rank_head_item_third_civ_cover);
        thirdTitle = (TextView) itemView.findViewById(R.id.home_rank_head_item_third_tv_title);
        thirdAuthor = (TextView) itemView.findViewById(R.id.home_rank_head_item_third_tv_author);
        thirdBorder = (ImageView) itemView.findViewById(R.id.home_rank_head_item_third_iv_border);

        // Borders are set only here; showPlaceholders leaves them alone.
        championBorder.setImageResource(R.drawable.rank_champion);
        runnerUpBorder.setImageResource(R.drawable.rank_second);
        thirdBorder.setImageResource(R.drawable.rand_third);

        // Placeholders go on only after all views are found, because showPlaceholders uses every
        // slot field.
        showPlaceholders();
    }

    /**
     * Sets only backgrounds and cover images, never text, so the slots keep whatever text the
     * layout gives them; calling it again restores the skeleton look.
     */
    public void showPlaceholders() {
        championTitle.setBackgroundResource(R.drawable.discovery_fake_title_bg);
        championAuthor.setBackgroundResource(R.drawable.discovery_fake_subtitle_bg);
        championCover.setImageResource(R.drawable.discovery_fake_cover_bg);

        runnerUpTitle.setBackgroundResource(R.drawable.discovery_fake_title_bg);
        runnerUpAuthor.setBackgroundResource(R.drawable.discovery_fake_subtitle_bg);
        runnerUpCover.setImageResource(R.drawable.discovery_fake_cover_bg);

        thirdTitle.setBackgroundResource(R.drawable.discovery_fake_title_bg);
        thirdAuthor.setBackgroundResource(R.drawable.discovery_fake_subtitle_bg);
        thirdCover.setImageResource(R.drawable.discovery_fake_cover_bg);
    }
}
