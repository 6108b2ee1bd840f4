/*
 * Wraps the footer row that the factory inflates for view type -3; it holds no state.
 */
package com.nornedex.comics.discover.search.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * @description RecyclerView底部view
 */
public class FooterViewHolder extends RecyclerView.ViewHolder {

  public FooterViewHolder(View itemView) {
    super(itemView);
  }
}
