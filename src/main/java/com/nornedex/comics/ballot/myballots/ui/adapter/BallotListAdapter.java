/*
 * Feeds a RecyclerView with ballot cards, choosing a two-picture or single-picture row for each
 * card and, while loadingMore is set, adding one loading footer after the last card.
 * getItemViewType picks each row's type from isFooterPosition and the card. onCreateViewHolder
 * builds the matching holder, and onBindViewHolder fills it and registers this adapter as its
 * click listener. A click reads the position stored in the view's tag and opens the matching
 * detail activity with that card. footerHolder is shared state: setFooterText writes to whichever
 * footer holder was last created or bound.
 */
package com.nornedex.comics.ballot.myballots.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.comics.R;
import com.nornedex.comics.ballot.myballots.ui.BallotDetailActivity;
import com.nornedex.comics.ballot.myballots.ui.BallotSingleDetailActivity;
import com.nornedex.comics.ballot.myballots.ui.holder.BallotItemViewHolder;
import com.nornedex.comics.ballot.myballots.ui.holder.BallotSingleItemViewHolder;
import com.nornedex.comics.discover.classify.ui.holder.LoadingMoreViewHolder;
import com.nornedex.comics.pojo.BallotCard;

import java.util.List;

public class BallotListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * The list is kept by reference, not copied. When it is null, getItemCount returns 0.
     */
    private List<BallotCard> cards;

    /**
     * Must be an Activity, because both detail launchers cast it to one to set the transition.
     */
    private Context context;

    /**
     * When true, the item count grows by one and the position equal to cards.size() becomes the
     * footer.
     */
    private boolean loadingMore = false;

    private LoadingMoreViewHolder footerHolder;

    public BallotListAdapter(Context context, List<BallotCard> cards) {
        this.context = context;
        this.cards = cards;

        // An initial footer is inflated here; the footer row last created or bound replaces it.
        View footer = LayoutInflater.from(context).inflate(R.layout.comice_loading_more, null);
        footerHolder = new LoadingMoreViewHolder(footer);
    }

    // View types: -3 loading footer, -7 single picture card, -8 two picture card
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The footer type inflates a fresh holder and keeps it as the current footer.
        if(viewType == -3){
            // The footer is inflated with a null root, unlike the card rows, which are inflated
            // against the parent without being attached.
            View footer = LayoutInflater.from(context).inflate(R.layout.comice_loading_more, null);
            footerHolder = new LoadingMoreViewHolder(footer);
            holder = footerHolder;
        }
        else if (viewType == -7) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ballot_my_ballots_item_single, parent, false);
            holder = new BallotSingleItemViewHolder(view, context);
        } else {
            // Type -8, and any other type that is neither the footer nor a single card, uses the
            // two-picture layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ballot_my_ballots_item, parent, false);
            holder = new BallotItemViewHolder(view, context);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == -8) {
            BallotItemViewHolder itemHolder = (BallotItemViewHolder) holder;
            itemHolder.bindCard(cards.get(position));
            // The holder stores the position in its tags so onClick can find the card, and each
            // rebind of a recycled row refreshes that position.
            itemHolder.bindClickListener(this, position);
        }
        if (type == -7) {
            BallotSingleItemViewHolder itemHolder = (BallotSingleItemViewHolder) holder;
            itemHolder.bindCard(cards.get(position));
            itemHolder.bindClickListener(this, position);
        }
        if(type == -3){
            // Rebinding the footer points footerHolder at the recycled view, so later
            // setFooterText calls reach the footer on screen.
            footerHolder = (LoadingMoreViewHolder) holder;
            footerHolder.showLoading();
        }

    }

    public void setLoadingMore(boolean isLoadingMore){
        // Notifies only on a real change, so repeated calls with the same value never insert or
        // remove a second footer.
        if(loadingMore != isLoadingMore) {
            loadingMore = isLoadingMore;
            if (loadingMore) {
                // getItemCount already includes the footer here, so the footer's index is one less
                // than the count; with 5 cards the count is 6 while the footer sits at 5.
                notifyItemInserted(getItemCount() - 1);
            } else {
                // loadingMore is already false here, so getItemCount equals cards.size(), which
                // was the footer's index; with 5 cards, position 5 is removed.
                notifyItemRemoved(getItemCount());
            }
        }
    }

    public void setFooterText(String notiText){
        if(footerHolder != null){
            footerHolder.showText(notiText);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(isFooterPosition(position)){
            return -3;
        }
        // Positions below cards.size() map to cards. Position cards.size() is reached only when
        // loadingMore adds the footer.
        return cards.get(position).isSinglePicCard() ? -7 : -8;
    }

    public boolean isFooterPosition(int position) {
        return position == cards.size() && loadingMore;
    }

    /**
     * Returns 2 for the footer and 1 for every card, so the footer takes twice a card's span.
     */
    public int getSpanSize(int position){
        if(isFooterPosition(position)){
            return 2;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        if(cards == null){
            return 0;
        }

        return loadingMore ? cards.size() + 1 : cards.size();
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer position stored by the holder's bindClickListener.
        int position = (Integer) v.getTag();
        if (v.getTag() != null && cards.get(position) != null) {
            // Only the content views of the two holder types get this listener, so their ids
            // decide between the two detail screens.
            switch (v.getId()){
                case R.id.ballot_mine_ll_content:
                    gotoDetailActivity(position);
                    break;
                case R.id.ballot_mine_ll_content_single:
                    gotoSingleDetailActivity(position);
                    break;
                default:
                    break;
            }
        }
    }

    private void gotoDetailActivity(int position) {
        Intent intent = new Intent(context, BallotDetailActivity.class);
        // The whole card is sent as the my_ballots extra.
        intent.putExtra("my_ballots", cards.get(position));
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    private void gotoSingleDetailActivity(int position) {
        Intent intent = new Intent(context, BallotSingleDetailActivity.class);
        intent.putExtra("my_ballots", cards.get(position));
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
}
