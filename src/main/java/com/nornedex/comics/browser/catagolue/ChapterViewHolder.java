/*
 * Holds one chapter row's title view and, on each bind, applies the title, text colour, background
 * and position tag chosen by ChapterAdapter. It also sets the row's click listener through
 * ViewClickHelper, so taps reach the adapter, which reads the position back from the tag.
 */
package com.nornedex.comics.browser.catagolue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.R;
import com.nornedex.comics.http.response.ApiBrowseCategolueResponse;
import com.nornedex.comics.widget.click.ViewClickHelper;

public class ChapterViewHolder extends RecyclerView.ViewHolder {

	public TextView titleView;

	public ChapterViewHolder(View itemView) {
		super(itemView);
		titleView = (TextView) itemView.findViewById(R.id.browse_catagolue_list_item_normal_tv);
	}

	/**
	 * The two resource ids are chosen by the adapter from whether this position is the selected
	 * one; recycled views get every attribute reset here.
	 */
	public void bind(View.OnClickListener onclick, ApiBrowseCategolueResponse.Chapter chapter, int segResId, int textResId, int position ) {
		titleView.setText(chapter.title);
		titleView.setTextColor(ComicsApplication.getInstance().getResources().getColor(textResId));
		itemView.setBackgroundResource(segResId);
		itemView.setTag(position);
		ViewClickHelper.setOnClickListener(itemView, onclick, 500);
	}
}
