/*
 * Builds search result holders from a view type. -1 gives a comic row, -3 gives a footer, and any
 * other value gives an empty holder around a blank view, so an unknown type still yields a holder.
 */
package com.nornedex.comics.discover.search.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.comics.R;

/**
 * @description 生成viewholder静态工厂
 */
public class ViewHolderFactory {
  public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent,
      int viewType, Context context) {
    RecyclerView.ViewHolder viewHolder;
    switch (viewType) {
      case -1://漫画展示item
        // Layouts are inflated with the parent's context, while the context passed in goes to
        // ComicViewHolder.
        View v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.search_recycle_item_result, parent, false);
        viewHolder = new ComicViewHolder(v, context);
        break;
      case -3://底部footer
        View footerView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.comics_common_recycle_footer, parent, false);
        viewHolder = new FooterViewHolder(footerView);
        break;
      default:
        viewHolder = new EmptyViewHolder(new View(parent.getContext()));
    }
    return viewHolder;
  }
}
