/*
 * Switches a list page among the content, empty, error and loading states by showing at most one
 * of three state layouts and hiding the rest. Layouts the subclass leaves null are skipped, and
 * the refresh message is skipped when no refresh layout is set.
 */
package com.nornedex.comics.ui.base;

import android.view.View;
import android.widget.LinearLayout;

import com.nornedex.comics.ui.EmptyFragment;
import com.nornedex.comics.widget.swipe.RefreshLayout;

/**
 * A titled page of a list: its state layouts, of which at most one shows, and its pull-to-refresh
 * layout, each set by the subclass in initView.
 */
public abstract class BaseListFragment extends EmptyFragment {

    protected LinearLayout emptyLayout;
    protected LinearLayout errorLayout;
    protected LinearLayout loadingLayout;
    protected RefreshLayout refreshLayout;

    public abstract String getTitle();

    public void showContent() {
        showOnly(null);
    }

    public void showEmpty() {
        showOnly(emptyLayout);
    }

    public void showError() {
        showOnly(errorLayout);
    }

    public void showLoading() {
        showOnly(loadingLayout);
    }

    /** Shows the message in the refresh header for a moment, then closes it. */
    public void showRefreshMessage(String message) {
        if (refreshLayout != null) {
            refreshLayout.setMessage(false, message, 600);
        }
    }

    private void showOnly(LinearLayout shown) {
        // With shown null no layout matches, so all three become GONE. GONE rather than INVISIBLE
        // lets the content take their space.
        for (LinearLayout layout : new LinearLayout[]{emptyLayout, errorLayout, loadingLayout}) {
            if (layout != null) {
                layout.setVisibility(layout == shown ? View.VISIBLE : View.GONE);
            }
        }
    }
}
