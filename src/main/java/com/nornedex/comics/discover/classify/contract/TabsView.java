/*
 * Screen callback that the tabs presenter calls once the category tabs have been built.
 */
package com.nornedex.comics.discover.classify.contract;

import com.nornedex.comics.ui.base.ViewCallback;

public interface TabsView extends ViewCallback{

    void showTabs();
}
