/*
 * Shows search history as a list whose entries and count are read from the presenter on each bind.
 * Taps on an entry or on its clear control go to a listener that each view holder keeps.
 */
package com.nornedex.comics.discover.search.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.comics.R;
import com.nornedex.comics.discover.search.presenter.SearchPresenter;
import com.nornedex.comics.discover.search.ui.holder.HistoryViewHolder;

public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private SearchPresenter dataSource;//数据源
  /**
   * Handed to each holder when it is created, so setListener must run before the list creates
   * holders. Holders made earlier keep the listener they received, which may be null.
   */
  private OnHistoryItemClickListener listener;//itemClick回调

  public SearchHistoryAdapter(SearchPresenter presenter) {
    this.dataSource = presenter;
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.search_recycle_item_history, parent, false);
    return new HistoryViewHolder(view, listener);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof HistoryViewHolder) {
      HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
      viewHolder.textView.setText(dataSource.getHistoryItem(position));
    }
  }

  @Override public int getItemCount() {
    return dataSource.getHistoryCount();
  }

  public void setListener(OnHistoryItemClickListener listener) {
    this.listener = listener;
  }

  public interface OnHistoryItemClickListener {
    void onItemClick(View view, String history);

    void onClearClick(View view, String history);
  }
}
