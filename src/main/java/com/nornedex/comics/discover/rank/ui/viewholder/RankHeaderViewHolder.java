/*
 * Fills the ranking header's podium from a RankTab: comic 0 goes to the champion slot, comic 1 to
 * runner-up and comic 2 to third. bindData sets titles, authors, new badges and borders, and
 * starts each cover load over a placeholder. A successful load sizes that slot's shadow to the
 * measured cover, and only the champion's success reveals the header backgrounds. A click on any
 * cover or title logs two analytics events and opens that comic in BrowseCatagolueActivity. The
 * adapter calls bindData before bindClickListeners, and onClick depends on the rankItem set by the
 * last bindData.
 */
package com.nornedex.comics.discover.rank.ui.viewholder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nornedex.comics.R;
import com.nornedex.comics.browser.catagolue.BrowseCatagolueActivity;
import com.nornedex.comics.discover.rank.model.RankTab;
import com.nornedex.comics.image.ImageCallback;
import com.nornedex.comics.image.ImageLoader;
import com.nornedex.comics.pojo.Comic;
import com.nornedex.comics.utils.DisplayUtils;
import com.nornedex.comics.utils.statistics.Analytics;
import com.nornedex.comics.widget.ShadowLayerView;
import com.nornedex.comics.widget.click.ViewClickHelper;

public class RankHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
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

    /**
     * The tab from the last bindData; onClick and openComic read comics and the title from it, so
     * clicks always follow the most recently bound tab.
     */
    private RankTab rankItem;
    public ImageView championNewIcon;
    public ImageView runnerUpNewIcon;
    public ImageView thirdNewIcon;

    /**
     * Used to start the comic screen; openComic also casts it to Activity, so it must be one.
     */
    private Context context;
    /**
     * Shadows under each cover, made visible and resized only when that cover finishes loading.
     */
    private ShadowLayerView championShadow;
    private ShadowLayerView runnerUpShadow;
    private ShadowLayerView thirdShadow;
    /**
     * This class only ever sets the header backgrounds to VISIBLE, so once one champion load
     * succeeds they stay shown, even after the holder is rebound to another tab.
     */
    private View headerBg;
    private View headerYellowBg;
    private ImageView headerImage;

    public RankHeaderViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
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
        championNewIcon = (ImageView) itemView.findViewById(R.id.home_rank_champion_iv_new);
        runnerUpNewIcon = (ImageView) itemView.findViewById(R.id.home_rank_second_iv_new);
        thirdNewIcon = (ImageView) itemView.findViewById(R.id.home_rank_third_iv_new);
        championShadow = (ShadowLayerView) itemView.findViewById(R.id.comics_category_shadow_bg_champion);
        runnerUpShadow = (ShadowLayerView) itemView.findViewById(R.id.comics_category_shadow_bg_runner);
        thirdShadow = (ShadowLayerView) itemView.findViewById(R.id.comics_category_shadow_bg_third);
        headerBg = itemView.findViewById(R.id.home_rank_header_bg);
        headerYellowBg = itemView.findViewById(R.id.home_rank_header_yellow_bg);
        headerImage = (ImageView) itemView.findViewById(R.id.home_rank_header_img);
    }

    /**
     * Registers this holder on the three covers and three titles through ViewClickHelper; authors,
     * borders and badges get no listener.
     */
    public void bindClickListeners() {
        ViewClickHelper.setOnClickListener(championCover, this);
        ViewClickHelper.setOnClickListener(runnerUpCover, this);
        ViewClickHelper.setOnClickListener(thirdCover, this);
        ViewClickHelper.setOnClickListener(championTitle, this);
        ViewClickHelper.setOnClickListener(runnerUpTitle, this);
        ViewClickHelper.setOnClickListener(thirdTitle, this);
    }

    /**
     * Expects at least three comics, each with a non-null author, or the get(2) and nickname reads
     * throw.
     */
    public void bindData(RankTab rankItem) {
        this.rankItem = rankItem;
        championTitle.setText(rankItem.getComics().get(0).title);
        championAuthor.setText(rankItem.getComics().get(0).author.nickname);
        // The placeholder is put on the hierarchy before the load starts, so the slot shows it
        // until the cover arrives.
        GenericDraweeHierarchy hierarchy = championCover.getHierarchy();
        hierarchy.setPlaceholderImage(R.drawable.rank_fake_cover_chamption);
        championCover.setHierarchy(hierarchy);
        ImageLoader.loadUrl(championCover, rankItem.getComics().get(0).cover, new ImageCallback<com.facebook.imagepipeline.image.ImageInfo>() {
            @Override
            public void onSuccess(com.facebook.imagepipeline.image.ImageInfo data) {
                adjustShadowSize(championShadow, championCover);
                showHeaderBackgrounds();
            }

            @Override
            public void onFailure() {

            }
        });

        runnerUpTitle.setText(rankItem.getComics().get(1).title);
        runnerUpAuthor.setText(rankItem.getComics().get(1).author.nickname);
        GenericDraweeHierarchy hierarchy1 = runnerUpCover.getHierarchy();
        hierarchy1.setPlaceholderImage(R.drawable.rank_fake_cover_third);
        runnerUpCover.setHierarchy(hierarchy1);
        ImageLoader.loadUrl(runnerUpCover, rankItem.getComics().get(1).cover, new ImageCallback<com.facebook.imagepipeline.image.ImageInfo>() {
            @Override
            public void onSuccess(com.facebook.imagepipeline.image.ImageInfo data) {
                adjustShadowSize(runnerUpShadow, runnerUpCover);
            }

            @Override
            public void onFailure() {

            }
        });

        thirdTitle.setText(rankItem.getComics().get(2).title);
        thirdAuthor.setText(rankItem.getComics().get(2).author.nickname);
        GenericDraweeHierarchy hierarchy2 = thirdCover.getHierarchy();
        hierarchy2.setPlaceholderImage(R.drawable.rank_fake_cover_third);
        thirdCover.setHierarchy(hierarchy2);
        ImageLoader.loadUrl(thirdCover, rankItem.getComics().get(2).cover, new ImageCallback<com.facebook.imagepipeline.image.ImageInfo>() {
            @Override
            public void onSuccess(com.facebook.imagepipeline.image.ImageInfo data) {
                adjustShadowSize(thirdShadow, thirdCover);
            }

            @Override
            public void onFailure() {

            }
        });

        // Borders are reset on every bind, using the same images the placeholder header uses.
        championBorder.setImageResource(R.drawable.rank_champion);
        runnerUpBorder.setImageResource(R.drawable.rank_second);
        thirdBorder.setImageResource(R.drawable.rand_third);

        // GONE rather than INVISIBLE, so a missing badge takes no space.
        championNewIcon.setVisibility(rankItem.getComics().get(0).isNew ? View.VISIBLE : View.GONE);
        runnerUpNewIcon.setVisibility(rankItem.getComics().get(1).isNew ? View.VISIBLE : View.GONE);
        thirdNewIcon.setVisibility(rankItem.getComics().get(2).isNew ? View.VISIBLE : View.GONE);
    }

    /**
     * The parameters carry champion names but serve all three slots. The width matches the cover's
     * measured width and the height adds 6 dp. For a 300 by 400 px cover where dpToPx(6.0F) gives
     * 18, the shadow becomes 300 by 418 px. If the cover has not been measured yet, both sizes
     * start from 0.
     */
    private void adjustShadowSize(View championShadow, View championCover) {
        championShadow.setVisibility(View.VISIBLE);
        // The shadow's parent must be a FrameLayout, or this cast throws.
        FrameLayout.LayoutParams championShadowParams = (FrameLayout.LayoutParams) championShadow.getLayoutParams();
        championShadowParams.width = championCover.getMeasuredWidth();
        championShadowParams.height = championCover.getMeasuredHeight() + DisplayUtils.dpToPx(6.0F);
        championShadow.setLayoutParams(championShadowParams);
    }

    private void showHeaderBackgrounds() {
        headerBg.setVisibility(View.VISIBLE);
        headerImage.setVisibility(View.VISIBLE);
        headerYellowBg.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Ids map to comic indexes 1, 0 and 2, as in bindData; any other id is ignored.
        switch (view.getId()) {
            case R.id.home_rank_head_item_runner_up_civ_cover:
            case R.id.home_rank_head_item_runner_up_tv_title:
                openComic(rankItem.getComics().get(1));
                break;
            case R.id.home_rank_head_item_champion_civ_cover:
            case R.id.home_rank_head_item_champion_tv_title:
                openComic(rankItem.getComics().get(0));
                break;
            case R.id.home_rank_head_item_third_civ_cover:
            case R.id.home_rank_head_item_third_tv_title:
                openComic(rankItem.getComics().get(2));
                break;
        }
    }

    private void openComic(Comic comic) {
        // The rank_name event reports the tab title from the last bind.
        Analytics.onEvent("Trace_Content_Rank_Click_HX", "rank_name", rankItem.getTitle());
        Analytics.onEvent("Trace_Content_Source_Click_HX", "source", "rank");
        Intent intent = new Intent(context, BrowseCatagolueActivity.class);
        intent.putExtra("comic", comic);
        // Unlike list rows in RankAdapter, this intent gets no rank title extra.
        intent.putExtra("from", "rank");
        // overridePendingTransition must follow startActivity to apply to this launch.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
}
