/*
 * Holds the views of a two-picture ballot row, fills them from a BallotCard and tags the clickable
 * area with the adapter position. bindCard writes the counts, the title and both images.
 * bindClickListener must also run so that a tap can be traced back to the card.
 */
package com.nornedex.comics.ballot.myballots.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nornedex.comics.R;
import com.nornedex.comics.image.ImageLoader;
import com.nornedex.comics.pojo.BallotCard;

public class BallotItemViewHolder extends RecyclerView.ViewHolder {

    private SimpleDraweeView leftImage, rightImage;
    private TextView commentCountView, ticketCountView,titleView;
    private LinearLayout contentLayout;

    public BallotItemViewHolder(View itemView, Context context) {
        // Each view is found once here, so rebinding a recycled row needs no lookups.
        super(itemView);
        leftImage = (SimpleDraweeView) itemView.findViewById(R.id.ballot_mine_content_riv_left);
        rightImage = (SimpleDraweeView) itemView.findViewById(R.id.ballot_mine_content_riv_right);
        commentCountView = (TextView) itemView.findViewById(R.id.ballot_mine_tv_comment_count);
        ticketCountView = (TextView) itemView.findViewById(R.id.ballot_mine_tv_count_tickets);
        contentLayout = (LinearLayout) itemView.findViewById(R.id.ballot_mine_ll_content);
        titleView = (TextView)itemView.findViewById(R.id.ballot_mine_item_title_des);
    }

    /**
     * Every field is rewritten on each bind, so a recycled row shows nothing from its previous
     * card. The counts are turned into text because an int passed to setText would be read as a
     * resource id.
     */
    public void bindCard(BallotCard card) {
        commentCountView.setText(String.valueOf(card.commentsNum));
        ticketCountView.setText(String.valueOf(card.votesNum));
        titleView.setText(card.title);

        GenericDraweeHierarchy hierarchyLeft = leftImage.getHierarchy();
        // The fake cover shows as the placeholder until the loader delivers the image.
        hierarchyLeft.setPlaceholderImage(R.drawable.myballot_fake_cover);
        leftImage.setHierarchy(hierarchyLeft);
        ImageLoader.loadUrl(leftImage, card.leftImageUrl);

        GenericDraweeHierarchy hierarchyRight = rightImage.getHierarchy();
        hierarchyRight.setPlaceholderImage(R.drawable.myballot_fake_cover);
        rightImage.setHierarchy(hierarchyRight);
        ImageLoader.loadUrl(rightImage, card.rightImageUrl);

    }

    public void bindClickListener(View.OnClickListener listener, int position) {
        // Both the row and the content layout carry the position, but only the content layout gets
        // the listener, and the adapter checks that layout's id.
        itemView.setTag(position);
        contentLayout.setTag(position);
        contentLayout.setOnClickListener(listener);

    }


}
