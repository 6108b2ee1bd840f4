/*
 * Binds one subscribed comic to a bookshelf row: title, latest-chapter text, source caption, new
 * badge, and a selection checkbox that is visible only in long-click mode. The cover bitmap is
 * fetched through ImageLoader. A Palette colour taken from that bitmap then tints the caption with
 * a gradient, and the shadow view is sized to match the cover. A counter that goes up on every
 * bind lets the asynchronous image and palette callbacks drop results meant for a comic that the
 * recycled row no longer shows. setClickListener tags views with the position so a listener can
 * read it back.
 */
package com.nornedex.comics.bookshelf.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nornedex.comics.R;
import com.nornedex.comics.image.ImageCallback;
import com.nornedex.comics.image.ImageLoader;
import com.nornedex.comics.pojo.Comic;
import com.nornedex.comics.utils.DensityUtils;
import com.nornedex.comics.utils.DisplayUtils;
import com.nornedex.comics.widget.ShadowLayerView;
import com.nornedex.comics.widget.click.ViewClickHelper;

public class SubscribedViewHolder extends RecyclerView.ViewHolder {

    public SimpleDraweeView cover;
    public TextView title;
    public TextView latestInfo;
    public TextView source;
    public ImageView newBadge;
    public ImageView checkbox;
    private ShadowLayerView shadowLayer;

    private Context context;

    /**
     * Each asynchronous callback compares the value it captured with this current value. For
     * example, bind A sets 1 and bind B sets 2; when A's late callback arrives it sees 1 ≠ 2 and
     * returns without touching the row.
     */
    private int bindGeneration;

    public SubscribedViewHolder(View itemView, Context context) {
        super(itemView);

        this.context = context;

        cover = (SimpleDraweeView) itemView.findViewById(R.id.comics_subscribed_item_civ_cover);
        title = (TextView) itemView.findViewById(R.id.comics_subscribed_item_tv_title);
        latestInfo = (TextView) itemView.findViewById(R.id.comics_subscribed_item_tv_latest_info);
        source = (TextView) itemView.findViewById(R.id.comics_subscribed_item_tv_source);
        newBadge = (ImageView) itemView.findViewById(R.id.comics_subscribed_iv_new);
        shadowLayer = (ShadowLayerView) itemView.findViewById(R.id.comics_subscribed_shadow_bg);
        checkbox = (ImageView) itemView.findViewById(R.id.comics_subscribed_item_iv_checkbox);
    }

    public void bind(final Comic comic, boolean isLongClickMode) {
        title.setText(comic.title);
        latestInfo.setText(comic.lastComicDesc);

        // The placeholder is set again on every bind, so a recycled row shows the fake cover
        // background until the new cover arrives.
        com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = cover.getHierarchy();
        hierarchy.setPlaceholderImage(R.drawable.discovery_fake_cover_bg);
        cover.setHierarchy(hierarchy);
        final int generation = ++bindGeneration;
        // The bitmap is fetched separately from the drawee so its colours can tint the source
        // caption; the view itself is then loaded again by URI. A failure loads the view by URI
        // too and leaves the previous caption background. Callbacks of an earlier bind are ignored.
        ImageLoader.loadBitmap(context, comic.cover, new ImageCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (generation != bindGeneration) {
                    return;
                }
                cover.setImageURI(comic.cover);
                applyPalette(bitmap);
                adjustShadowLayout();
            }

            @Override
            public void onFailure() {
                if (generation == bindGeneration) {
                    cover.setImageURI(comic.cover);
                }
            }
        });

        // A fixed label is prefixed to the source name; string concatenation turns a null source
        // into the text "null".
        source.setText("来源于 " + comic.source);

        newBadge.setVisibility(comic.isNew ? View.VISIBLE : View.GONE);

        if (isLongClickMode) {
            checkbox.setVisibility(View.VISIBLE);
        } else {
            checkbox.setVisibility(View.GONE);
        }
        // The checkbox image is refreshed even while hidden, so it is already correct when
        // long-click mode shows it.
        updateCheckbox(comic);
    }

    /**
     * Only swaps the drawable according to comic.isSelected; visibility is left to bind.
     */
    public void updateCheckbox(Comic comic) {
        if (comic.isSelected) {
            checkbox.setImageResource(R.drawable.long_click_checked);
        } else {
            checkbox.setImageResource(R.drawable.long_click_uncheck);
        }
    }

    /**
     * The row and the checkbox get the same position tag and the same listener, so the listener
     * can read the position from whichever view was clicked. The row's listener is set through
     * ViewClickHelper, while the checkbox's listener is set directly.
     */
    public void setClickListener(View.OnClickListener clickListener, int position) {
        itemView.setTag(position);
        ViewClickHelper.setOnClickListener(itemView, clickListener);

        checkbox.setTag(position);
        checkbox.setOnClickListener(clickListener);
    }

    /**
     * Skips tinting if the drawee has no drawable yet or the bitmap is null. Palette works on an
     * immutable copy because fetchBitmap closes its references to the original bitmap as soon as
     * onSuccess returns.
     */
    private void applyPalette(Bitmap bitmap) {
        if (cover.getDrawable() == null || bitmap == null) {
            return;
        }

        // The generation is read again here, so a rebind that happens while the palette is being
        // generated makes this result be discarded.
        final int generation = bindGeneration;
        Palette.from(bitmap.copy(bitmap.getConfig(), false)).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                if (palette != null && generation == bindGeneration){
                    int bgColor = pickColor(palette);
                    // The gradient runs top to bottom from transparent (0) to the picked colour,
                    // so the caption fills with colour towards its bottom edge; its corners are
                    // rounded by 2dp.
                    int[] colors = new int[] {0, bgColor};
                    GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                    gradientDrawable.setCornerRadius(DensityUtils.dpToPx(context, 2f));
                    source.setBackgroundDrawable(gradientDrawable);
                }
            }
        });
    }

    /**
     * Prefers the muted swatch, then the vibrant swatch, then the first swatch in the list. With
     * no swatches at all it returns opaque white (0xffffffff).
     */
    public int pickColor(Palette palette) {
        int color = 0xffffffff;
        if (palette.getMutedSwatch() != null) {
            color = palette.getMutedSwatch().getRgb();
        } else if (palette.getVibrantSwatch() != null) {
            color = palette.getVibrantSwatch().getRgb();
        } else if (palette.getSwatches().size() > 0) {
            color = palette.getSwatches().get(0).getRgb();
        }
        return color;
    }

    /**
     * Hides the shadow layer and sets its size to the cover's measured width by the cover's
     * measured height plus 8dp. Both measured sizes are 0 if the cover has not been laid out yet.
     */
    private void adjustShadowLayout() {
        shadowLayer.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) shadowLayer.getLayoutParams();
        layoutParams.width = cover.getMeasuredWidth();
        layoutParams.height = cover.getMeasuredHeight() + DisplayUtils.dpToPx(8f);
        shadowLayer.setLayoutParams(layoutParams);
    }
}
