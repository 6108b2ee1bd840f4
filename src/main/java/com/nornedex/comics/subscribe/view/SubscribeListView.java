package com.nornedex.comics.subscribe.view;

import com.nornedex.comics.bookshelf.BookshelfView;
import com.nornedex.comics.bookshelf.subscribe.ui.adapter.SubscribeAdapter;

/**
 * Represents UI view on creating, editing and showing a subscribe list
 */
public interface SubscribeListView extends BookshelfView {
    /**
     * Make UI response to mode change to subscribe edit
     */
    void onEditModeEntered(SubscribeAdapter subscribeAdapter);

    /**
     * Make UI response to mode change to subscribe edit when item is selected
     */
    void onItemSelected(SubscribeAdapter subscribeAdapter, int position);

    /**
     * Make UI response to mode change when exit from subscribe edit mode
     */
    void onEditModeExited(SubscribeAdapter subscribeAdapter);

    /**
     * Make UI response to subscribe list check box visible changed event
     */
    void onCheckedChanged(SubscribeAdapter adapter, boolean visible);

    /**
     * Make UI response to item de-selected event
     */
    void onItemDeselected(SubscribeAdapter adapter, int deleteCount);

    /**
     * Make UI response to select all event
     */
    void onSelectAllChanged(SubscribeAdapter adapter, boolean selectAll);

    /**
     * Make UI response to model item insert
     */
    void onItemInserted(int count);

    /**
     * Make UI response to model item removed
     */
    void onItemRemoved(int deleteCount);
}
