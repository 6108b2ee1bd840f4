/*
 * Partial ImageLoader for plain ImageView targets: supplies a bare ImageView per call, leaving
 * displayImage to subclasses.
 */
package com.nornedex.comics.discover.recommend.ui.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class BaseImageLoader implements ImageLoader<ImageView> {

    @Override
    public ImageView createImageView(Context context) {
        ImageView imageView = new ImageView(context);
        return imageView;
    }
}
