/*
 * Wraps a view with no behaviour; the factory uses it for unrecognised view types.
 */
package com.nornedex.comics.discover.search.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

  public EmptyViewHolder(View itemView) {
    super(itemView);
  }
}
