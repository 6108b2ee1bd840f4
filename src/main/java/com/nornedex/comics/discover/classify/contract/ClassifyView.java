/*
 * Declares what the category comic-list presenter asks of its screen: showing or hiding the
 * loading and empty views, toasts by text or by resource id, and installing the list adapter.
 */
package com.nornedex.comics.discover.classify.contract;

import com.nornedex.comics.discover.classify.ui.adapter.ComicListAdapter;
import com.nornedex.comics.ui.base.ViewCallback;

public interface ClassifyView extends ViewCallback {

    void setLoadingVisibility(int visibility);

    void setEmptyVisibility(int visibility);

    void showToast2(String msg);

    void showToastRes(int message);

    void setAdapter(ComicListAdapter adapter);
}
