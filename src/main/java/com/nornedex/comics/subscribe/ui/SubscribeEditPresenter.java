/*
 * Drives long-press multi-select editing of the subscription list, keeping the shared
 * SubscribeModel selection, the adapter's edit, check and click flags and the visibility of the
 * top and bottom bars in step. A long press on an unselected item outside edit mode enters edit
 * mode with that item selected. The top bar toggles select-all or finishes, and the bottom bar
 * either pins the one selected comic or opens a confirmation dialog whose confirm sends a batch
 * delete. editState and allSelected are this presenter's own state, while the selection list lives
 * in the model singleton. Delete and move button appearance is refreshed after each selection
 * change.
 */
package com.nornedex.comics.subscribe.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.R;
import com.nornedex.comics.bookshelf.RecyclerLongPressListener;
import com.nornedex.comics.subscribe.model.SubscribeModel;
import com.nornedex.comics.bookshelf.subscribe.ui.adapter.SubscribeAdapter;
import com.nornedex.comics.pojo.Comic;
import com.nornedex.comics.utils.ToastUtils;
import com.nornedex.comics.utils.statistics.Analytics;
import com.nornedex.comics.widget.dialog.SubscribedDialog;

import java.util.LinkedHashMap;
import java.util.List;

public class SubscribeEditPresenter
        implements View.OnClickListener, SubscribeAdapter.SubscribeAdapterListener,
        SubscribedDialog.ButtonListener {
    // 1 while editing, -1 otherwise
    private int editState;
    private SubscribeAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout bottomBar;
    private RelativeLayout topBar;
    private Context context;
    private SubscribeModel subscribeModel;
    /**
     * True when the selection covers every loaded comic; flipped by toggleSelectAll and recomputed
     * in onSelectionChanged.
     */
    private boolean allSelected;
    private TextView deleteButton;
    private TextView moveButton;

    /**
     * The bars must contain the looked-up view ids, because the results are used without null
     * checks.
     */
    public SubscribeEditPresenter(final Context context, final RecyclerView recyclerView,
            RelativeLayout topBar, final LinearLayout bottomBar,
            SubscribeAdapter adapter) {
        this.adapter = adapter;
        this.recyclerView = recyclerView;
        this.bottomBar = bottomBar;
        this.topBar = topBar;
        this.context = context;
        subscribeModel = SubscribeModel.getInstance();
        allSelected = false;

        topBar.findViewById(R.id.tv_selected_all).setOnClickListener(this);
        topBar.findViewById(R.id.tv_selected_complete).setOnClickListener(this);
        ((TextView) topBar.findViewById(R.id.tv_selected_title)).setText("整理追漫");
        deleteButton = (TextView) bottomBar.findViewById(R.id.home_bottom_tv_delete);
        deleteButton.setOnClickListener(this);
        moveButton = (TextView) bottomBar.findViewById(R.id.home_bottom_tv_move);
        moveButton.setOnClickListener(this);

        initListeners();
    }

    public void showDeleteDialog() {
        // More than 100 selected picks a different tip, matching the 100-id cap in submitDelete.
        boolean isDeleteOutofLimit = subscribeModel.getSelectedComics().size() > 100;

        String tipStr = isDeleteOutofLimit
                ? ComicsApplication.getInstance().getString(R.string.watch_history_delete_max)
                : ComicsApplication.getInstance().getString(R.string.subscribe_cancel_tip);
        new SubscribedDialog.Builder(context)
                .setListener(this)
                .setTitle(context.getResources().getString(R.string.dialog_multi_unsub))
                .setContent(tipStr)
                .create()
                .show();
    }

    public synchronized void toggleSelectAll() {
        allSelected = !allSelected;
        if (allSelected) {
            subscribeModel.selectAll();
        } else {
            subscribeModel.selectNone();
        }
        refreshDeleteButton();
        refreshMoveButton();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onConfirm() {
        // Logs the full selection count before submitDelete trims the selection to the ids it
        // sends.
        LinkedHashMap<String, String> paras = new LinkedHashMap<>();
        paras.put("action", "confirm");
        paras.put("item", String.valueOf(subscribeModel.getSelectedComics().size()));
        Analytics.onEvent("Trace_Subsribe_Longpress_BatchDelete_HX", paras);
        paras.clear();
        // Edit mode ends before submitDelete runs, but the selection is still intact for building
        // the id list.
        allSelected = false;
        editState = -1;
        adapter.setEditMode(false);
        adapter.setCheckVisible(false);
        adapter.notifyDataSetChanged();
        submitDelete();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onSelectionChanged() {
        // Compares counts, so selecting 5 of 5 loaded comics sets allSelected and 4 of 5 clears
        // it.
        allSelected = subscribeModel.getSelectedComics().size()
                == subscribeModel.getSubscribedComics().size();
        refreshDeleteButton();
        refreshMoveButton();
    }

    public void initListeners() {
        recyclerView.addOnItemTouchListener(new RecyclerLongPressListener(ComicsApplication.getInstance(),
                recyclerView, new RecyclerLongPressListener.OnItemLongPressListener() {
            @Override
            public void onItemLongPress(View view, final int position) {
                // A long press on an already selected item is ignored.
                if ((adapter.isItemSelected(position))) {
                    return;
                }

                // A long press while already editing does nothing.
                if (!(isInEditMode())) {
                    Analytics.onEvent("Trace_Longpress_Edit_Show_HX", "source", "subcribe");
                    SubscribeModel.getInstance().notifyEvent(2022);
                    bottomBar.setVisibility(View.VISIBLE);
                    topBar.setVisibility(View.VISIBLE);
                    allSelected = false;
                    // Mode -1 keeps pages loaded later from being auto-flagged, and
                    // unselectAllComics clears flags left from earlier edits.
                    subscribeModel.selectMode = -1;
                    subscribeModel.unselectAllComics();

                    // Uses the adapter position as an index into the model list, so both must keep
                    // the same order.
                    Comic comic = subscribeModel.getSubscribedComics().get(position);
                    subscribeModel.selectComic(comic);
                    comic.isSelected = true;

                    editState = 1;
                    adapter.setCheckVisible(true);
                    adapter.setEditMode(true);
                    adapter.setClickEnabled(false);
                    // update adapter and item number
                    adapter.notifyDataSetChanged();
                    refreshDeleteButton();
                    refreshMoveButton();
                }
            }
        }));
    }

    private void refreshDeleteButton() {
        int deleteNum = subscribeModel.getSelectedComics().size();
        deleteButton.setTextColor(deleteNum > 0
                ? ComicsApplication.getInstance().getResources().getColor(R.color.multi_delete_selected_color)
                : ComicsApplication.getInstance().getResources().getColor(R.color.multi_delete_unselected_color));
    }

    private void refreshMoveButton() {
        // Moving needs exactly one selected comic; 0 or 2 selected grey out the button and make it
        // unclickable.
        if (subscribeModel.getSelectedComics().size() != 1) {
            moveButton.setTextColor(
                    ComicsApplication.getInstance().getResources().getColor(R.color.multi_move_top_unselectede_color));
            moveButton.setClickable(false);
        } else {
            moveButton.setTextColor(
                    ComicsApplication.getInstance().getResources().getColor(R.color.multi_move_top_selectede_color));
            moveButton.setClickable(true);
        }
    }

    public void finishEditing() {
        adapter.setCheckVisible(false);
        // removeSelected must run before clearSelection, otherwise nothing would be removed;
        // editState is left unchanged here.
        subscribeModel.removeSelected();
        subscribeModel.clearSelection();
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        adapter.setClickEnabled(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * unselectPending runs before the selection is cleared, so the isSelected flags of those
     * comics are reset.
     */
    public void exitEditMode() {
        subscribeModel.unselectPending();
        SubscribeModel.getInstance().notifyEvent(2023);
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        // cancelSelection only acts while editState is 1.
        cancelSelection();
        adapter.setCheckVisible(false);
        adapter.setClickEnabled(true);
        subscribeModel.clearSelection();
    }

    /**
     * Sends one comma-separated id list, with at most the first 100 selected comics. For example,
     * 150 selected sends 100 ids, and the event still reports 150; the other 50 leave the selection.
     */
    private void submitDelete() {
        adapter.setCheckVisible(false);
        int len;
        List<Comic> delComicList = subscribeModel.getSelectedComics();
        if (delComicList.size() > 100) {
            len = 100;
        } else {
            len = delComicList.size();
        }

        // With nothing selected no request is sent and the selection is not trimmed.
        if (len == 0) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(delComicList.get(i).id).append(",");
        }
        if (sb.length() > 0) {
            // Drops the trailing comma, so three ids a, b, c become a,b,c.
            sb.deleteCharAt(sb.length() - 1);
            subscribeModel.deleteComics(sb.toString());
        }
        // The event reports the untrimmed count and the first selected title.
        if (delComicList.size() != 0) {
            LinkedHashMap<String, String> paras = new LinkedHashMap<>();
            paras.put("item", "" + delComicList.size());
            paras.put("content", delComicList.get(0).title);
            Analytics.onEvent("Trace_Subscribe_Longpress_Delete_HX", paras);
        }
        // Only the comics sent stay selected, so only they leave the local list on success.
        delComicList.subList(len, delComicList.size()).clear();
    }

    public boolean isInEditMode() {
        return editState == 1;
    }

    /**
     * Returns true only if edit mode was active and has now been left.
     */
    public boolean cancelSelection() {
        allSelected = false;
        if (isInEditMode()) {
            subscribeModel.unselectPending();
            subscribeModel.clearSelection();
            adapter.setCheckVisible(false);
            adapter.setEditMode(false);
            adapter.setClickEnabled(true);
            adapter.notifyDataSetChanged();
            editState = -1;
            topBar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Broadcasts 2023 before leaving edit mode.
            case R.id.tv_selected_complete: {
                SubscribeModel.getInstance().notifyEvent(2023);
                cancelSelection();
            }
            break;
            case R.id.tv_selected_all: {
                toggleSelectAll();
                refreshDeleteButton();
                refreshMoveButton();
            }
            break;
            case R.id.home_bottom_tv_delete: {
                // With an empty selection a toast asks for a selection instead of opening the
                // dialog.
                List<Comic> delComicList = SubscribeModel.getInstance().getSelectedComics();
                if (delComicList == null || delComicList.isEmpty()) {
                    ToastUtils.showToastResId(ComicsApplication.getInstance(), R.string.watch_history_select_tip);
                } else {
                    showDeleteDialog();
                }
            }
            break;
            case R.id.home_bottom_tv_move: {
                // Relies on refreshMoveButton having made the button clickable only when exactly
                // one comic is selected.
                Comic subscribeComic = subscribeModel.getSelectedComics().get(0);
                // The contains check meets moveToTop's requirement that the comic be in the list.
                if (subscribeModel.getSubscribedComics().contains(subscribeComic)) {
                    subscribeModel.moveToTop(subscribeComic);
                }
                SubscribeModel.getInstance().notifyEvent(2023);
                cancelSelection();
                // subscribeComic was read before cancelSelection emptied the selection, so its id
                // is still available.
                SubscribeModel.getInstance().reportHistory(subscribeComic.id);
                Analytics.onEvent("Trace_Subscribe_Stick_HX");
            }
            break;
            default:
                break;
        }
    }
}
