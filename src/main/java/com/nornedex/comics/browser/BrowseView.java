/*
 * Callbacks the presenter uses to toggle the subscribe button and refresh the page.
 */
package com.nornedex.comics.browser;

import com.nornedex.comics.ui.base.ViewCallback;

public interface BrowseView extends ViewCallback {
    void setSubscribeVisibility(int visibility);

    void refreshView();
}
