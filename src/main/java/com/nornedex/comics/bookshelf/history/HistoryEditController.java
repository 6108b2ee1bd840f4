/*
 * Runs the edit mode of the watch-history list on top of the shared ComicListManager. A long press
 * on an item enters edit mode with that item selected, and the bottom bar offers select-all and
 * 完成. The delete button asks for confirmation in a dialog before sending up to 100 watch ids for
 * deletion. Selection state lives in the manager and is mirrored into the adapter, whose edit and
 * select modes this class switches. Entering and leaving edit mode are broadcast as 4009 and
 * 40010, which BookshelfPresenter turns into hiding and restoring the tabs and pager swiping.
 */
package com.nornedex.comics.bookshelf.history;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.R;
import com.nornedex.comics.bookshelf.RecyclerLongPressListener;
import com.nornedex.comics.history.ui.HistoryAdapter;
import com.nornedex.comics.pojo.Comic;
import com.nornedex.comics.utils.ToastUtils;
import com.nornedex.comics.utils.statistics.Analytics;
import com.nornedex.comics.widget.dialog.SubscribedDialog;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 历史回看编辑状态控制类
 */

public class HistoryEditController implements View.OnClickListener, HistoryAdapter.OnDataChangedListener, SubscribedDialog.ButtonListener {

    private RecyclerView recyclerView;
    private TextView deleteButton;
    private RelativeLayout bottomBar;
    private HistoryAdapter adapter;

    /**
     * The value 1 means edit mode; -1 after leaving it and the initial 0 both count as not
     * editing.
     */
    private int mode;

    /**
     * Mirrors whether every loaded comic is selected: onClick flips it before toggleSelectAll
     * applies it, and onDataChanged recomputes it.
     */
    private boolean selectAll;
    private ComicListManager comicManager;
    private Context context;


    public HistoryEditController(Context context, RecyclerView recyclerView, TextView deleteButton, RelativeLayout bottomBar, HistoryAdapter adapter) {
        this.deleteButton = deleteButton;
        this.bottomBar = bottomBar;
        this.adapter = adapter;
        this.recyclerView = recyclerView;
        this.context = context;
        comicManager = ComicListManager.getInstance();
        selectAll = false;
        bottomBar.findViewById(R.id.tv_selected_all).setOnClickListener(this);
        bottomBar.findViewById(R.id.tv_selected_complete).setOnClickListener(this);
        TextView 所选中状态 = (TextView) bottomBar.findViewById(R.id.tv_selected_title);
        所选中状态.setText("整理历史");
        deleteButton.setOnClickListener(this);
        setupItemClickListener();
    }

    public void showDeleteConfirm() {

        // More than 100 selected comics gets a different message, as deleteHistoryItems sends only
        // the first 100.
        int i = comicManager.getSelectedComics().size();
        String content;
        if(i > 100){
            content = ComicsApplication.getInstance().getString(R.string.watch_history_delete_max);
        }else{
            content = ComicsApplication.getInstance().getString(R.string.watch_history_delete_tip);
        }

        new SubscribedDialog.Builder(context)
                .setListener(this)
                .setTitle("删除历史")
                .setContent(content)
                .create()
                .show();

    }


    /**
     * Reads selectAll as already flipped: true selects every loaded comic and false clears the
     * selection.
     */
    public synchronized void toggleSelectAll() {
        if (selectAll) {
            comicManager.selectAll();
        } else {
            comicManager.cancelSelectAll();
        }
        updateDeleteButton();
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_selected_complete://完成
                // Sending 40010 lets the presenter show the tabs and allow swiping again before
                // edit mode is left.
                comicManager.notifyEvent(40010);
                exitEditMode();
                break;
            case R.id.tv_selected_all:
                selectAll = !selectAll;
                toggleSelectAll();
                updateDeleteButton();
                break;
            case R.id.history_tv_delete:
                List<Comic> selectedData = comicManager.getSelectedComics();
                // With nothing selected, a toast is shown instead of the dialog.
                if (selectedData != null && !selectedData.isEmpty()) {
                    showDeleteConfirm();
                } else {
                    ToastUtils.showToastResId(ComicsApplication.getInstance(), R.string.watch_history_select_tip);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfirm() {
        // The adapter leaves edit mode and the delete button hides before the request is sent,
        // without waiting for its result.
        mode = -1;
        selectAll = false;
        adapter.setEditMode(false);
        adapter.setSelectMode(false);
        adapter.notifyDataSetChanged();
        deleteButton.setVisibility(View.GONE);
        deleteHistoryItems();

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onDataChanged() {
        // For example, 12 of 12 comics selected sets it true, so the next select-all press
        // cancels; 11 of 12 sets it false.
        selectAll = (comicManager.getSelectedComics().size() == comicManager.getComics().size());
        updateDeleteButton();
    }

    public void deleteSelected() {
        // Removal goes first because it reads the selected list, which clearSelectedList then
        // empties.
        comicManager.removeSelectedComics();
        adapter.setEditMode(false);
        comicManager.clearSelectedList();
        deleteButton.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    public void completeSelected() {
        comicManager.clearSelectedList();
        deleteButton.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        comicManager.notifyEvent(40010);
        exitEditMode();
    }

    private void updateDeleteButton() {
        int number = comicManager.getSelectedComics().size();
        if (number > 0) {
            deleteButton.setTextColor(ComicsApplication.getInstance().getResources().getColor(R.color.multi_delete_selected_color));
        } else {
            deleteButton.setTextColor(ComicsApplication.getInstance().getResources().getColor(R.color.multi_delete_unselected_color));
        }
    }

    private void setupItemClickListener() {
        recyclerView.addOnItemTouchListener(new RecyclerLongPressListener(ComicsApplication.getInstance(), recyclerView, new RecyclerLongPressListener.OnItemLongPressListener() {
            @Override
            public void onItemLongPress(View view, int position) {
                // A long press during edit mode does nothing; otherwise edit mode starts with only
                // the pressed item selected.
                if (!isEditMode()) {
                    Analytics.onEvent("Trace_Longpress_Edit_Show_HX", "source", "history");
                    comicManager.notifyEvent(4009);//长按出现编辑状态
                    deleteButton.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                    selectAll = false;
                    // Turning select-all off before deselecting keeps pages loaded later from
                    // being marked.
                    comicManager.selectionMode = -1;
                    comicManager.deselectAllComics();
                    // The layout position is used directly as an index into the manager's list, so
                    // adapter rows must match that list one to one.
                    Comic comic = comicManager.getComics().get(position);
                    comicManager.selectComic(comic);
                    comic.isSelected = true;
                    mode = 1;
                    adapter.setEditMode(true);
                    adapter.setSelectMode(true);
                    adapter.notifyDataSetChanged();
                    updateDeleteButton();
                }
            }
        }));
    }

    private void deleteHistoryItems() {
        adapter.setEditMode(false);
        List<Comic> selectedComics = comicManager.getSelectedComics();
        int count = 0;
        // Caps the request at 100 ids: with 130 selected, the first 100 ids are joined as
        // "a,b,..." and the other 30 are dropped from the selection after the request.
        int maxCount = selectedComics.size() > 100 ? 100 : selectedComics.size();
        // Returning on an empty selection also keeps selectedComics.get(0) below from running on
        // an empty list.
        if (maxCount == 0) {
            return;
        } else {
            count = maxCount;
        }

        StringBuilder watchIds = new StringBuilder();
        for (int i = 0; i < count; i++) {
            watchIds.append(selectedComics.get(i).id).append(",");
        }

        if (watchIds.length() > 0) {

            // Drops the trailing comma added after the last id.
            watchIds.deleteCharAt(watchIds.length() - 1);

            comicManager.deleteComics(watchIds.toString());
        }

        LinkedHashMap<String, String> homeMap = new LinkedHashMap<>();
        // Reports the full selected count, taken before the list is trimmed to the ids sent.
        homeMap.put("item", selectedComics.size() + "");
        homeMap.put("content", selectedComics.get(0).title);//漫画名称
        Analytics.onEvent("Trace_History_Longpress_Delete_HX", homeMap);
        // Only the comics sent stay selected, so only they leave the local list on success.
        selectedComics.subList(count, selectedComics.size()).clear();
    }

    public boolean isEditMode() {
        return mode == 1;
    }

    /**
     * Tries to exit edit mode. Returns true if the view was in edit mode.
     */
    public boolean exitEditMode() {
        selectAll = false;
        if (isEditMode()) {
            // Flags are reset before the list is emptied, since clearSelection walks that list; in
            // the reverse order the comics would stay flagged.
            comicManager.clearSelection();
            comicManager.clearSelectedList();
            adapter.setEditMode(false);
            adapter.setSelectMode(false);
            adapter.notifyDataSetChanged();
            deleteButton.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            mode = -1;
            return true;
        }
        return false;
    }
}
