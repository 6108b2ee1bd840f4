/*
 * View contract for the history screen; it adds only adapter installation to the bookshelf view
 * calls.
 */
package com.nornedex.comics.history.view;

import com.nornedex.comics.bookshelf.BookshelfView;
import com.nornedex.comics.history.ui.HistoryAdapter;

public interface HistoryView extends BookshelfView {

    void setAdapter(HistoryAdapter adapter);
}
