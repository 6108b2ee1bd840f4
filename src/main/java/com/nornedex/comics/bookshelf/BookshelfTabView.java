/*
 * Lets the presenter hide the bookshelf tabs and switch pager swiping.
 */
package com.nornedex.comics.bookshelf;

import com.nornedex.comics.ui.base.ViewCallback;

public interface BookshelfTabView extends ViewCallback {
    void setScrollEnabled(boolean enable);

    void setTabVisibility(int visibility);

}
