/*
 * Holds a bare view with no content; ViewHolderFactory returns it for any unrecognised view type.
 */
package com.nornedex.comics.discover.classify.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 空布局
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
