/*
 * Renders the shared history list in a RecyclerView and turns taps on a row, its continue button
 * and its checkbox into opening the reader, subscribing or toggling selection. Data goes through a
 * HistoryDataSource wrapped around the manager, so the count and items follow the manager's
 * current list. Two flags are set separately: editMode decides what a tap does, and selectMode
 * decides whether a row shows its checkbox or its continue button. A selection change updates the
 * Comic's isSelected flag and the manager's selection, then notifies the optional change listener.
 */
package com.nornedex.comics.history.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nornedex.comics.R;
import com.nornedex.comics.bookshelf.history.ComicListManager;
import com.nornedex.comics.history.presenter.HistoryDataSource;
import com.nornedex.comics.subscribe.model.SubscribeModel;
import com.nornedex.comics.browser.BrowseActivity;
import com.nornedex.comics.pojo.Comic;
import com.nornedex.comics.utils.statistics.Analytics;

import java.util.LinkedHashMap;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private boolean editMode;
    private boolean selectMode;
    private Context context;
    private HistoryDataSource dataSource;

    public HistoryAdapter(Context context, ComicListManager manager) {
        this.context = context;
        dataSource = new HistoryDataSource(manager);
    }

    private OnDataChangedListener changeListener;

    public void setChangeListener(OnDataChangedListener changeListener) {
        this.changeListener = changeListener;
    }

    public interface OnDataChangedListener {
        void onDataChanged();
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookshelf_history_recycle_item, parent, false);
        return new HistoryViewHolder(root, parent.getContext());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HistoryViewHolder) {
            HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
            viewHolder.bind(dataSource.getItem(position), selectMode);
            // The position is stored as a view tag at bind time, so onClick sees the position the
            // row had when it was last bound.
            viewHolder.bindListeners(this, position);
        }
    }

    @Override
    public int getItemCount() {
        return dataSource.getCount();
    }

    @Override
    public void onClick(View view) {
        // Relies on the Integer tag that bindListeners set on the row, the continue button and the
        // checkbox.
        int position = (Integer) view.getTag();
        // Guards against a tag left over after the list shrank; an out-of-range position does
        // nothing.
        if (position < dataSource.getCount())
            switch (view.getId()) {
                case R.id.comics_mine_history_item_view:
                    if (editMode) {
                        // In edit mode a row tap finds the checkbox inside the row, so its icon
                        // updates in place without a rebind.
                        View checkbox = view.findViewById(R.id.comics_mine_history_item_checkbox);
                        toggleSelection(checkbox, position);
                    } else {
                        openComic(position);
                    }
                    break;
                case R.id.comics_mine_history_item_iv_continue:
                    if (!editMode) {
                        Comic comic=dataSource.getItem(position);
                        // For a subscribed comic the button continues reading. Otherwise the same
                        // button subscribes through SubscribeModel and logs a subscribe event,
                        // matching the isSub check that picks the icon in HistoryViewHolder.bind.
                        if (comic.isSub) {
                            openComic(position);
                            Analytics.onEvent("Trace_Watch_History_Continue_CLICK", "content", dataSource.getItem(position).title);
                        } else {
                            SubscribeModel.getInstance().updateSubscription(comic, false);
                            // A LinkedHashMap keeps the source and content keys in insertion order
                            // for the analytics call.
                            LinkedHashMap<String, String> valueMap = new LinkedHashMap<>();
                            valueMap.put("source", "history");
                            valueMap.put("content", comic.title);
                            Analytics.onEvent("Trace_New_Subscribe_Click_HX", valueMap);
                        }
                    }
                    break;
                case R.id.comics_mine_history_item_checkbox:
                    toggleSelection(view, position);
                    break;
            }
    }

    /**
     * Flips the flag first, then mirrors it into the manager's selection and into the checkbox
     * image so all three stay in step. For example, an unselected comic becomes selected, is added
     * through addSelected and shows the checked icon. The checkbox argument must be an ImageView,
     * or the cast throws.
     */
    public void toggleSelection(View checkbox, int position) {
        Comic comic = dataSource.getItem(position);
        comic.isSelected = !comic.isSelected;
        if (comic.isSelected) {
            dataSource.addSelected(comic);
        } else {
            dataSource.removeSelected(comic);
        }
        ImageView ivCheckbox = (ImageView) checkbox;
        if (comic.isSelected) {
            ivCheckbox.setImageResource(R.drawable.long_click_checked);
        } else {
            ivCheckbox.setImageResource(R.drawable.long_click_uncheck);
        }
        if (changeListener != null) {
            changeListener.onDataChanged();
        }
    }

    /**
     * Passes the Comic itself as an extra, so Comic must be Parcelable or Serializable for this
     * putExtra to compile, and marks history as the source. The context must be an Activity
     * because of the casts below; the presenter builds this adapter from getActivity().
     */
    private void openComic(int position) {
        Analytics.onEvent("Trace_Content_Source_Click_HX", "source", "history");
        Intent intent = new Intent(context, BrowseActivity.class);
        intent.putExtra("comic", dataSource.getItem(position));
        intent.putExtra("from", "history");

        ((Activity) context).startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

}
