/*
 * Adapts the shared comic list manager to position-based reads and selection updates for the
 * history list. Each call reads the manager's current list, so this class keeps no copy of its
 * own.
 */
package com.nornedex.comics.history.presenter;

import com.nornedex.comics.bookshelf.history.ComicListManager;
import com.nornedex.comics.pojo.Comic;

public class HistoryDataSource {
    ComicListManager manager;

    public HistoryDataSource(ComicListManager manager) {
        this.manager = manager;
    }

    public Comic getItem(int position) {
        return manager.getComics().get(position);
    }

    public int getCount() {
        return manager.getComics().size();
    }

    public void addSelected(Comic comic) {
        manager.selectComic(comic);
    }

    public void removeSelected(Comic comic) {
        manager.deselectComic(comic);
    }
}
