/*
 * Holds one suggestion row and draws its title with the keyword marked in a colour resource.
 */
package com.nornedex.comics.discover.search.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nornedex.comics.R;
import com.nornedex.comics.widget.PartColorTextView;

public class SuggestionViewHolder extends RecyclerView.ViewHolder {
  public PartColorTextView titleView;
  Context context;

  public SuggestionViewHolder(View v, Context context) {
    super(v);
    this.context = context;
    titleView = (PartColorTextView) v.findViewById(R.id.seach_suggestion_item_title);
  }

  /**
   * Any exception from the colour lookup or the highlighting falls back to showing the text
   * without highlighting.
   */
  public void highlightKeyword(String orignalData, String keyword) {
    try {
      titleView.highlightText(
          context.getResources().getColor(R.color.search_suggestion_keyword), orignalData, keyword);
    } catch (Exception e) {
      titleView.setText(orignalData);
    }
  }

  /**
   * SuggestionAdapter.onClick reads this tagged position to find the tapped suggestion.
   */
  public void setItemClickListener(View.OnClickListener listener, int position) {
    itemView.setTag(position);
    itemView.setOnClickListener(listener);
  }
}
