/*
 * Shows autocomplete suggestions with the current keyword highlighted, and forwards a tapped
 * suggestion's text to a listener. setSuggestions swaps the whole list and keyword and redraws
 * every row. Each row's position is stored as its tag so onClick can fetch the text back.
 */
package com.nornedex.comics.discover.search.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.comics.R;
import com.nornedex.comics.discover.search.ui.holder.SuggestionViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 自动补全列表
 */
public class SuggestionAdapter
    extends RecyclerView.Adapter implements
    View.OnClickListener {

  private Context context;
  private String keyword;
  private OnSuggestionClickListener listener;
  /**
   * Replaced wholesale by setSuggestions, which keeps the list it is given. A null list would make
   * getItemCount throw.
   */
  private List<String> suggestions = new ArrayList<>();

  public SuggestionAdapter(Context context) {
    this.context = context;
  }

  public SuggestionViewHolder createSuggestionHolder(ViewGroup viewGroup,
      int i) {
    View view = LayoutInflater.from(context)
        .inflate(R.layout.search_recycle_item_suggest, viewGroup, false);
    return new SuggestionViewHolder(view, context);
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    return createSuggestionHolder(viewGroup, i);
  }

  public void setSuggestions(List<String> list, String keyword) {
    this.suggestions = list;
    this.keyword = keyword;
    notifyDataSetChanged();
  }

  /**
   * Every row is highlighted with the keyword from the latest setSuggestions call.
   */
  public void bindSuggestion(SuggestionViewHolder historyHolder, int i) {
    if (historyHolder instanceof SuggestionViewHolder) {
      SuggestionViewHolder holder = historyHolder;
      holder.highlightKeyword(suggestions.get(i), keyword);
      holder.setItemClickListener(this, i);
    }
  }

  @Override public int getItemCount() {
    return suggestions.size();
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
    SuggestionViewHolder holder = (SuggestionViewHolder) viewHolder;
    bindSuggestion(holder, i);
  }

  @Override public void onClick(View v) {
    int pos = (int) v.getTag();
    // The bounds check drops taps whose stored position no longer exists, for instance after a
    // shorter list replaced the old one. Nothing is sent while no listener is set.
    if (listener != null && v.getId() == R.id.seach_suggestion_item
        && pos < suggestions.size()) {
      listener.onSuggestionClick(v, suggestions.get(pos));
    }
  }

  public void setOnSuggestionClickListener(OnSuggestionClickListener listener) {
    this.listener = listener;
  }

  public interface OnSuggestionClickListener {
    void onSuggestionClick(View view, String suggestion);
  }
}
