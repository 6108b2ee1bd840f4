/*
 * Receives the list position of a comment whose delete link was tapped.
 */
package com.nornedex.comics.ballot.comment.ui.adapter.listener;

public interface DeleteListener {

    void onDelete(int position);
}
