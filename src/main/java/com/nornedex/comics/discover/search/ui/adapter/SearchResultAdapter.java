/*
 * Lists comic search results from the presenter, optionally followed by one footer row, and opens
 * the catalogue screen for a tapped comic. Row count and view type both come from the presenter's
 * result count and the footer flag. ViewHolderFactory turns the -1 and -3 types into comic and
 * footer holders.
 */
package com.nornedex.comics.discover.search.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.comics.R;
import com.nornedex.comics.browser.catagolue.BrowseCatagolueActivity;
import com.nornedex.comics.discover.search.presenter.SearchPresenter;
import com.nornedex.comics.discover.search.ui.holder.ComicViewHolder;
import com.nornedex.comics.discover.search.ui.holder.ViewHolderFactory;
import com.nornedex.comics.utils.statistics.Analytics;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements View.OnClickListener {
  private Context context;
  private SearchPresenter dataSource;//数据源
  private boolean hasFooter = false;//footerView是否可见

  public SearchResultAdapter(Context context, SearchPresenter presenter) {
    this.context = context;
    this.dataSource = presenter;
  }

  /**
   * Notifies only on a real change. Hiding clears the flag first and reports removal at
   * getItemCount(), which now equals the result count. Showing reports insertion at getItemCount()
   * - 1. With 10 results, both land on position 10.
   */
  public void setFooterVisible(boolean visible) {
    if (hasFooter != visible) {
      boolean isVisiable = hasFooter;
      hasFooter = visible;
      if (isVisiable) {
        notifyItemRemoved(getItemCount());
      } else {
        notifyItemInserted(getItemCount() - 1);
      }
    }
  }

  public boolean isFooterPosition(int position) {
    return position == dataSource.getResultCount();
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return ViewHolderFactory.createViewHolder(parent, viewType, context);
  }

  /**
   * Footer holders need no binding. The position is stored as the comic row's tag so onClick can
   * look the comic up again.
   */
  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof ComicViewHolder) {
      ComicViewHolder viewHolder = (ComicViewHolder) holder;
      viewHolder.bind(dataSource.getComic(position));
      viewHolder.setItemClickListener(this, position);
    }
  }

  @Override public int getItemCount() {
    return hasFooter ? dataSource.getResultCount() + 1 : dataSource.getResultCount();
  }

  // -3: footer, -1: 漫画item
  @Override public int getItemViewType(int position) {
    return (hasFooter && isFooterPosition(position)) ? -3 : -1;
  }

  @Override public void onClick(View v) {
    int pos = (int) v.getTag();
    // A tag at or past the result count, such as a stale position after the results shrank, is
    // ignored.
    if (pos >= dataSource.getResultCount()) {
      return;
    }
    switch (v.getId()) {
      case R.id.comics_search_item_view:
        Analytics.onEvent("Trace_Content_Source_Click_HX", "source", "search");
        Intent intent = new Intent(context, BrowseCatagolueActivity.class);
        intent.putExtra("comic", dataSource.getComic(pos));
        intent.putExtra("from", "search");
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
        break;
    }
  }

}
