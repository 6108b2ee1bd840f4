/*
 * Backs the two-column chapter grid: it holds the chapter list and a single highlighted index, and
 * binds each row through ChapterViewHolder with selected or unselected styling. The activity's
 * listener is called when a row is tapped, since each row's click comes back here with its
 * position stored as the view tag. Reversal, mirroring the selection and selection by URL let the
 * activity change the sort order without losing the highlight.
 */
package com.nornedex.comics.browser.catagolue;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.R;
import com.nornedex.comics.http.response.ApiBrowseCategolueResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChapterAdapter extends RecyclerView.Adapter implements View.OnClickListener {
	private ChapterSelectListener listener;
	/**
	 * Row to highlight, or -1 for none; rows are compared with it on every bind.
	 */
	public int selectedIndex = -1;
	private List<ApiBrowseCategolueResponse.Chapter> chapters = new ArrayList<>();
	private LayoutInflater inflater = LayoutInflater.from(ComicsApplication.getInstance());

	public ChapterAdapter(ChapterSelectListener listener) {
		this.listener = listener;
	}

	public void reverseChapters() {
		if (chapters != null) {
			// The list is reversed in place, and setChapters keeps the caller's list, so the
			// response data's list is reordered too.
			Collections.reverse(chapters);
			notifyDataSetChanged();
		}
	}
	/**
	 * Keeps the given list itself, ignores null and does not notify; the caller triggers the
	 * redraw.
	 */
	public void setChapters(List<ApiBrowseCategolueResponse.Chapter> datas) {
		if (datas != null) {
			chapters = datas;
		}
	}

	// Keeps the selection on the same chapter after the list has been reversed.
	public void flipSelectedIndex() {
		// For example, with 10 chapters, index 2 becomes 7. An index of -1 becomes 10, which
		// matches no row, so nothing is highlighted.
		selectedIndex = getItemCount() - 1 - selectedIndex;
		notifyDataSetChanged();
	}

	/**
	 * Highlights the first chapter whose URL equals url and returns its index; it returns -1 and
	 * leaves the highlight unchanged on a null or empty URL, an empty list or no match.
	 */
	public int selectChapterByUrl(String url) {
		if (!TextUtils.isEmpty(url) && chapters != null && chapters.size() > 0) {
			for (int i = 0; i < chapters.size(); i++) {
				if (chapters.get(i).chapterUrl.equals(url)) {
					selectedIndex = i;
					notifyDataSetChanged();
					return selectedIndex;
				}
			}
		}
		return -1;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 reports type 1, but onCreateViewHolder ignores the type and inflates the same
		// layout for every row.
		switch (position) {
			case 0:
				return 1;
		}
		return super.getItemViewType(position);
	}

	@Override
	public int getItemCount() {
		return chapters != null && !chapters.isEmpty() ? chapters.size() : 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createChapterViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindChapter((ChapterViewHolder) holder, position);
	}

	public ChapterViewHolder createChapterViewHolder(ViewGroup parent, int viewType) {
		return new ChapterViewHolder(inflater.inflate(R.layout.browse_catagolue_list_item_normal, parent, false));
	}

	public void bindChapter(ChapterViewHolder holder, int position) {
		holder.bind(this, chapters.get(position),
				position == selectedIndex ? R.drawable.browse_catagolue_selected_chapter : R.drawable.browse_catagolue_unselected_chapter,
				position == selectedIndex ? R.color.browse_catagolue_select_color : R.color.comics_title,
				position);
	}

	@Override
	public void onClick(View v) {
		// The position comes from the tag that ChapterViewHolder.bind sets on every bind, so it
		// matches the current order.
		int position = (int) v.getTag();
		ApiBrowseCategolueResponse.Chapter chapter = chapters.get(position);
		if (chapter != null) {
			selectedIndex = position;
			listener.onChapterSelected(chapter.chapterUrl, position, true);
			notifyDataSetChanged();
		}
	}

	public String getChapterUrl(int position) {
		return chapters.get(position).chapterUrl;
	}

	public interface ChapterSelectListener {
		void onChapterSelected(String url, int index, boolean byUserSelected);
	}
}
