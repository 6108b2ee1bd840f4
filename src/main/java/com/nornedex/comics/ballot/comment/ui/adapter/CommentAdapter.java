/*
 * Shows a ballot's comments in a RecyclerView, reading each row from CommentManager's comment list
 * rather than from a list of its own. While loadingMore is set, an optional loading footer follows
 * the last comment. getItemCount and getItemViewType both derive from that flag and the manager's
 * list size, so setLoadingMore must be called whenever the footer appears or disappears, so
 * RecyclerView learns about the extra row. Comment rows route like and delete clicks back through
 * the adapter's onClick, which reads the row position from the clicked view's tag and hands it to
 * whichever listener is set.
 */
package com.nornedex.comics.ballot.comment.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.comics.R;
import com.nornedex.comics.ballot.comment.CommentManager;
import com.nornedex.comics.ballot.comment.ui.adapter.listener.DeleteListener;
import com.nornedex.comics.ballot.comment.ui.holder.CommentHolder;
import com.nornedex.comics.ballot.comment.ui.holder.LoadingHolder;
import com.nornedex.comics.pojo.Comment;
import com.nornedex.comics.widget.listener.PositionListener;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;
    CommentManager commentManager;
    private List<Comment> comments = new ArrayList<>();
    private PositionListener likeListener;
    private DeleteListener deleteListener;
    private boolean loadingMore = false;
    private LoadingHolder loadingHolder;

    public CommentAdapter(Context context, CommentManager commentManager) {
        this.context = context;
        this.commentManager = commentManager;
    }

    /**
     * Only a real change of state notifies RecyclerView; calling with the current value does
     * nothing, so repeated calls can't insert or remove the footer twice.
     */
    public void setLoadingMore(boolean loadingMore) {
        if (this.loadingMore != loadingMore) {
            this.loadingMore = !this.loadingMore;
            if (this.loadingMore) {
                // The footer goes at the index just past the last comment; getItemCount already
                // includes it here, so the footer's index is one less than getItemCount.
                notifyItemInserted(getItemCount() - 1);
            } else {
                // With the flag now cleared, getItemCount equals the comment count, which is
                // exactly the index the footer occupied; e.g. with 10 comments the footer sat at
                // 10, and index 10 is removed.
                notifyItemRemoved(getItemCount());
            }
        }
    }

    /**
     * True for the index just past the last comment; this means a footer only when loadingMore is
     * set, which getItemViewType checks first.
     */
    public boolean isLoadingPosition(int position) {
        return position == commentManager.getComments().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case -1:
                View popularItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ballot_comment_item, parent, false);
                holder = new CommentHolder(popularItemView, context);
                break;
            case -4:
                View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comice_loading_more, null, false);
                holder = new LoadingHolder(footerView);
                break;
            default:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ballot_comment_item, parent, false);
                holder = new LoadingHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof CommentHolder) {
            CommentHolder commentHolder = (CommentHolder) holder;
            // The position indexes straight into CommentManager's list, so it is valid only below
            // that list's size, which getItemViewType keeps for comment rows.
            commentHolder.bind(commentManager.getComments().get(position));
            // The position bound here is stored in view tags and is what onClick later reports to
            // the listeners.
            commentHolder.bindClickListeners(this, position);
        }
        if (holder instanceof LoadingHolder) {
            loadingHolder = (LoadingHolder) holder;
            loadingHolder.showLoading();
        }
    }

    @Override
    public int getItemCount() {
        return loadingMore ? commentManager.getComments().size()+1 : commentManager.getComments().size();
    }

    @Override
    public int getItemViewType(int position) {
        // -4: loading footer, -1: comment item
        return loadingMore && isLoadingPosition(position) ? -4 : -1;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer position set by CommentHolder.bindClickListeners; a clicked view
        // without that tag would fail this cast.
        int position = ((int) v.getTag());

        // Clicks on any other view id are ignored.
        switch (v.getId()) {
            case R.id.ballot_comment_item_tv_delete:
                if (deleteListener != null) {
                    deleteListener.onDelete(position);
                }
                break;
            case R.id.ballot_comment_item_liv_fabulous:
                if (likeListener != null) {
                    likeListener.onPosition(position);
                }
                break;
        }
    }

    /**
     * Receives the position of a tapped like button; null disables like handling.
     */
    public void setLikeListener(PositionListener likeListener) {
        this.likeListener = likeListener;
    }

    /**
     * Receives the position of a tapped delete link; null disables delete handling.
     */
    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }
}
