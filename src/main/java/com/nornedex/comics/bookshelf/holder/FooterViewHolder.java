/*
 * Holds the bookshelf footer row and attaches the caller's click listener to its add button. Both
 * the row and the button are tagged with the adapter position, so a shared listener can read the
 * position from the clicked view's tag.
 */
package com.nornedex.comics.bookshelf.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.nornedex.comics.R;

public class FooterViewHolder extends RecyclerView.ViewHolder {

    private RelativeLayout addButton;

    public FooterViewHolder(View itemView) {
        super(itemView);

        addButton = (RelativeLayout)itemView.findViewById(R.id.home_book_shelf_sub_footer_rv_add);
    }

    public void bind(View.OnClickListener clickListener, int position) {
        itemView.setTag(position);
        addButton.setTag(position);
        addButton.setOnClickListener(clickListener);
    }
}
