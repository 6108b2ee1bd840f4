/*
 * Serializable contract for creating a view and loading an image source, of any type, into it.
 */
package com.nornedex.comics.discover.recommend.ui.banner.loader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public interface ImageLoader<T extends View> extends Serializable {

    T createImageView(Context context);

    void displayImage(Context context, Object path, T imageView);
}
