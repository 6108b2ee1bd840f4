/*
 * Holds one search-history row and routes its taps to the adapter's listener. The text reports a
 * selection and the clear icon reports a removal; both carry the row's displayed text.
 */
package com.nornedex.comics.discover.search.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nornedex.comics.R;
import com.nornedex.comics.discover.search.ui.adapter.SearchHistoryAdapter;

public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
  public TextView textView;
  private SearchHistoryAdapter.OnHistoryItemClickListener listener;

  public HistoryViewHolder(View v, SearchHistoryAdapter.OnHistoryItemClickListener listener) {
    super(v);
    this.listener = listener;
    textView = (TextView)v.findViewById(R.id.comics_search_history_item_tv);
    v.findViewById(R.id.comics_search_history_item_iv_clear).setOnClickListener(this);
    textView.setOnClickListener(this);
  }

  @Override public void onClick(View v) {
    if (listener != null) {
      if (v.getId() == R.id.comics_search_history_item_tv) {
        listener.onItemClick(v, textView.getText().toString());
      } else {
        listener.onClearClick(v, textView.getText().toString());
      }
    }
  }
}
