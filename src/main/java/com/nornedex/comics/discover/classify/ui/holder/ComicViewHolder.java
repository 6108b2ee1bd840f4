/*
 * Binds one Comic into a discovery grid item. The text fields are set right away, and the cover
 * bitmap is loaded asynchronously through ImageLoader. When the load succeeds, the cover view gets
 * the URI, the source label gets a gradient tinted from a Palette of the bitmap, and the shadow
 * view is resized to match the cover. Holders are recycled, so boundComic records the latest bound
 * comic, and both asynchronous callbacks drop their results if it has changed in the meantime.
 */
package com.nornedex.comics.discover.classify.ui.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nornedex.comics.R;
import com.nornedex.comics.image.ImageCallback;
import com.nornedex.comics.image.ImageLoader;
import com.nornedex.comics.pojo.Comic;
import com.nornedex.comics.utils.DensityUtils;
import com.nornedex.comics.utils.DisplayUtils;
import com.nornedex.comics.widget.ShadowLayerView;
import com.nornedex.comics.widget.click.ViewClickHelper;

/**
 * 漫画主的ViewHolder
 */
public class ComicViewHolder extends RecyclerView.ViewHolder {

    public SimpleDraweeView cover;

    public TextView title;

    public TextView countView;

    public TextView source;

    private ShadowLayerView shadowView;

    private FrameLayout coverContainer;

    private Context context;

    /**
     * The comic passed to the latest bind call. The callbacks compare it by reference, so a late
     * result from an earlier bind is ignored after the holder has been reused.
     */
    private Comic boundComic;

    public ComicViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        cover = (SimpleDraweeView) itemView.findViewById(R.id.comics_discovery_item_civ_cover);
        title = (TextView) itemView.findViewById(R.id.comics_discovery_item_tv_title);
        source = (TextView) itemView.findViewById(R.id.comics_discovery_item_tv_source);
        countView = (TextView) itemView.findViewById(R.id.comics_discovery_item_tv_count);
        coverContainer = (FrameLayout) itemView.findViewById(R.id.comics_discovery_item_fl_cover);
        shadowView = (ShadowLayerView) itemView.findViewById(R.id.comics_category_shadow_bg);
    }


    public void bind(final Comic comic) {
        boundComic = comic;
        title.setText(comic.title);
        source.setText("来源于 " + comic.source);
        countView.setText(comic.subNum + "人在追");
        // The placeholder is reset on every bind. A recycled holder then shows the fake cover
        // while the new image loads, instead of the previous comic's image.
        GenericDraweeHierarchy hierarchy = cover.getHierarchy();
        hierarchy.setPlaceholderImage(R.drawable.discovery_fake_cover_bg);
        cover.setHierarchy(hierarchy);
        // The bitmap is fetched on its own so that Palette can sample it. The drawee is pointed at
        // the URI only after this load succeeds.
        ImageLoader.loadBitmap(context, comic.cover, new ImageCallback<Bitmap>() {

            @Override
            public void onSuccess(Bitmap resource) {
                if (boundComic != comic) {
                    return;
                }
                countView.setVisibility(View.VISIBLE);
                cover.setImageURI(comic.cover);
                applyPalette(resource);
                // This runs after the image is set because it reads the cover's measured size.
                updateShadowLayout();
            }

            // On failure, the placeholder set in bind stays in place and no palette or shadow work
            // is done.
            @Override
            public void onFailure() {
                // do nothing
            }
        });
    }

    /**
     * Both views are tagged with the adapter position so that one shared listener can tell which
     * item was clicked by reading the tag. The tag holds whatever position was passed last.
     */
    public void setClickListener(View.OnClickListener listener, int position) {
        title.setTag(position);
        coverContainer.setTag(position);
        ViewClickHelper.setOnClickListener(coverContainer, listener);
        ViewClickHelper.setOnClickListener(title, listener);
    }

    /**
     * The shadow takes the cover's measured width and its measured height plus 8dp. For example, a
     * 300px tall cover at density 2 gives a 316px tall shadow. A cover that has not been measured
     * yet yields 0 for both values.
     */
    private void updateShadowLayout() {
        shadowView.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) shadowView.getLayoutParams();
        params.width = cover.getMeasuredWidth();
        params.height = cover.getMeasuredHeight() + DisplayUtils.dpToPx(8.0F);
        shadowView.setLayoutParams(params);
    }

    /**
     * Nothing happens when the cover has no drawable or the bitmap is null. Palette generation
     * runs asynchronously on a copy of the bitmap, and the comic captured in expected is checked
     * again when it finishes.
     */
    private void applyPalette(Bitmap bitmap) {
        if (cover.getDrawable() == null || bitmap == null)
            return;
        final Comic expected = boundComic;
        Palette.from(bitmap.copy(bitmap.getConfig(), false)).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                if (palette == null || boundComic != expected) {
                    return;
                }
                int color = pickColor(palette);
                // The gradient runs top to bottom from color 0, which is fully transparent, to the
                // picked color. The label therefore fades into the swatch toward its bottom edge.
                GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, color});
                gradientDrawable.setCornerRadius(DensityUtils.dpToPx(context, 2.0F));
                source.setBackgroundDrawable(gradientDrawable);
            }
        });
    }

    //按照优先级选择muted，vibrant，第一个色板的颜色
    public int pickColor(Palette palette) {
        // White is returned when the palette has no muted swatch, no vibrant swatch and an empty
        // swatch list.
        int normalColor = Color.WHITE;
        if (palette.getMutedSwatch() != null) {
            normalColor = palette.getMutedSwatch().getRgb();
        } else if (palette.getVibrantSwatch() != null) {
            normalColor = palette.getVibrantSwatch().getRgb();
        } else if (palette.getSwatches().size() > 0) {
            normalColor = palette.getSwatches().get(0).getRgb();
        }
        return normalColor;
    }
}
