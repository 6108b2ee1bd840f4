/*
 * Holds the chapter list for the reader menu and tracks which row is current. That row moves for
 * highlight, reverse, taps and previous/next requests. reverse and moveTo change currentPosition
 * without notifying the RecyclerView, so callers follow them with reload when the list must
 * redraw. A tap reports the chosen chapter to the listener.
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

/**
 * Chapter list of the reader's bottom menu. currentPosition is the chapter being read, -1 when
 * none, and always refers to the current display order. The ascending flag passed in is the
 * menu's: true while the list shows the server order, newest first.
 */
public class CatalogueAdapter extends RecyclerView.Adapter implements View.OnClickListener {
	private OnChapterSelectListener listener;
	public int currentPosition = -1;
	private List<ApiBrowseCategolueResponse.Chapter> chapters = new ArrayList<>();
	private LayoutInflater inflater = LayoutInflater.from(ComicsApplication.getInstance());

	public CatalogueAdapter(OnChapterSelectListener listener) {
		this.listener = listener;
	}

	public void setChapters(List<ApiBrowseCategolueResponse.Chapter> datas) {
		if (datas != null) {
			// Keeps the caller's list itself, so reverse later reorders that same list; a null
			// argument keeps the previous chapters.
			chapters = datas;
		}
	}

	// Reverses the list and keeps currentPosition on the same chapter.
	public void reverse() {
		Collections.reverse(chapters);
		if (currentPosition != -1) {
			// Mirrors the index: with 10 chapters, position 2 becomes 10 - 1 - 2 = 7.
			currentPosition = chapters.size() - 1 - currentPosition;
		}
	}

	public void reload() {
		notifyDataSetChanged();
	}

	public void highlight(String url) {
		if (!TextUtils.isEmpty(url)) {
			for (int i = 0; i < chapters.size(); i++) {
				// Matching is by exact URL. With no match or an empty url, currentPosition and the
				// display stay as they were.
				if (url.equals(chapters.get(i).chapterUrl)) {
					currentPosition = i;
					notifyDataSetChanged();
					return;
				}
			}
		}
	}

	// The chapter before the current one, which becomes current; null at the first chapter.
	public String getPrevUrl(boolean ascending) {
		// With ascending true the list is newest first, so the earlier chapter sits one row
		// further down, at currentPosition + 1.
		return moveTo(ascending ? currentPosition + 1 : currentPosition - 1);
	}

	// The chapter after the current one, which becomes current; null at the last chapter.
	public String getNextUrl(boolean ascending) {
		// Mirror of getPrevUrl: when the list is newest first, the later chapter is one row up.
		return moveTo(ascending ? currentPosition - 1 : currentPosition + 1);
	}

	private String moveTo(int position) {
		// Returns null without moving when nothing is current or the target is outside 0 to size -
		// 1. For example, currentPosition 0 with position -1 gives null.
		if (currentPosition == -1 || position < 0 || position >= chapters.size()) {
			return null;
		}
		currentPosition = position;
		return chapters.get(position).chapterUrl;
	}

	@Override
	public int getItemCount() {
		return chapters.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ChapterViewHolder(inflater.inflate(R.layout.browse_catagolue_list_item_normal, parent, false));
	}

	/**
	 * Only the current row gets the selected background and colour. Every other row gets the
	 * unselected pair, so a rebind after a change clears the old highlight.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		((ChapterViewHolder) holder).bind(this, chapters.get(position),
				position == currentPosition ? R.drawable.browse_catagolue_selected_chapter : R.drawable.browse_catagolue_unselected_chapter,
				position == currentPosition ? R.color.browse_catagolue_select_color : R.color.comics_title,
				position);
	}

	@Override
	public void onClick(View v) {
		// The row's position is stored in the tag by ChapterViewHolder.bind.
		currentPosition = (int) v.getTag();
		notifyDataSetChanged();
		// fromCatalogue is always true from this path.
		listener.onChapterSelected(chapters.get(currentPosition).chapterUrl, true);
	}

	public interface OnChapterSelectListener {
		void onChapterSelected(String url, boolean fromCatalogue);
	}
}
