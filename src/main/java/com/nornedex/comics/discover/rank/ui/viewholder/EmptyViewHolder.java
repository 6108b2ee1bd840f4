/*
 * A holder with no bound fields, which the factory wraps around a bare View for unknown view
 * types.
 */
package com.nornedex.comics.discover.rank.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyViewHolder(View itemView) {
        super(itemView);
    }

}
