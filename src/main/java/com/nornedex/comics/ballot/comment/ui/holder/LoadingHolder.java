/*
 * Footer row holder that finds a text view and a progress bar by id and, in showLoading, makes
 * both visible with the loading-more text. showLoading needs the inflated layout to contain both
 * ids.
 */
package com.nornedex.comics.ballot.comment.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornedex.comics.R;

public class LoadingHolder extends RecyclerView.ViewHolder {

    private TextView loadingText;
    private ProgressBar progressBar;

    public LoadingHolder(View itemView) {
        super(itemView);
        loadingText = (TextView) itemView.findViewById(R.id.comics_loading_more_text);
        progressBar = (ProgressBar) itemView.findViewById(R.id.comics_loading_progressBar);
    }

    public void showLoading() {
        loadingText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.comics_loading_more);
    }
}
