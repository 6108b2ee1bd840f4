/*
 * Footer row for a paged list that shows either a loading text with a progress spinner or a plain
 * message.
 */
package com.nornedex.comics.discover.classify.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornedex.comics.R;

public class LoadingMoreViewHolder extends RecyclerView.ViewHolder {
    private TextView loadingText;
    private ProgressBar progressBar;

    public LoadingMoreViewHolder(View view) {
        super(view);
        loadingText = (TextView) view.findViewById(R.id.comics_loading_more_text);
        progressBar = (ProgressBar) view.findViewById(R.id.comics_loading_progressBar);
    }

    /**
     * Hides the spinner; the text view's own visibility is not changed here.
     */
    public void showText(String text) {
        progressBar.setVisibility(View.GONE);
        loadingText.setText(text);
    }

    public void setLoading(boolean loading) {
        loadingText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    /**
     * Makes both views visible and restores the loading-more string, undoing what showText set.
     */
    public void showLoading() {
        loadingText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.comics_loading_more);
    }
}
