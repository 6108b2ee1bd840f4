/*
 * Holds a single-picture ballot row with left and right option titles plus optional top and bottom
 * titles. bindCard fills the row from a BallotCard, hides any empty optional title and marks the
 * chosen side as selected. bindClickListener tags the content view with the adapter position for
 * the adapter's click handler.
 */
package com.nornedex.comics.ballot.myballots.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nornedex.comics.R;
import com.nornedex.comics.image.ImageLoader;
import com.nornedex.comics.pojo.BallotCard;

public class BallotSingleItemViewHolder extends RecyclerView.ViewHolder {

    private SimpleDraweeView leftImage;
    private TextView commentCountView, ticketCountView;

    private View contentView;
    private TextView leftTitleView, rightTitleView,topTitleView,bottomTitleView;

    public BallotSingleItemViewHolder(View itemView, Context context) {
        super(itemView);

        // Each view is found once here, so a recycled row is rebound without further lookups.
        leftImage = (SimpleDraweeView) itemView.findViewById(R.id.ballot_mine_content_riv_left_single);
        commentCountView = (TextView) itemView.findViewById(R.id.ballot_mine_tv_comment_count);
        ticketCountView = (TextView) itemView.findViewById(R.id.ballot_mine_tv_count_tickets);
        contentView = itemView.findViewById(R.id.ballot_mine_ll_content_single);

        leftTitleView = (TextView) itemView.findViewById(R.id.ballot_card_tv_ltitle_single);
        rightTitleView = (TextView) itemView.findViewById(R.id.ballot_card_tv_rtitle_single);
        topTitleView = (TextView)itemView.findViewById(R.id.ballot_card_tv_top_title_single);
        bottomTitleView = (TextView)itemView.findViewById(R.id.ballot_card_tv_btitle_single);
    }

    public void bindCard(BallotCard card) {
        // String.valueOf makes setText treat the counts as text rather than as resource ids.
        commentCountView.setText(String.valueOf(card.commentsNum));
        ticketCountView.setText(String.valueOf(card.votesNum));

        leftTitleView.setText(card.ltitle);
        rightTitleView.setText(card.rtitle);
        // The top and bottom titles are set to GONE when null or empty, which frees their space.
        // Both branches set the visibility, so a reused row never keeps the previous card's state.
        if(!TextUtils.isEmpty(card.title)){
            topTitleView.setText(card.title);
            topTitleView.setVisibility(View.VISIBLE);
        }
        else{
            topTitleView.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(card.btitle)){
            bottomTitleView.setText(card.btitle);
            bottomTitleView.setVisibility(View.VISIBLE);
        }
        else{
            bottomTitleView.setVisibility(View.GONE);
        }

        // A position of left or right sets both selected flags. Any other value, including null,
        // leaves the flags as an earlier bind of this recycled view left them.
        if("left".equals(card.position)){
            leftTitleView.setSelected(true);
            rightTitleView.setSelected(false);
        }
        if("right".equals(card.position)){
            leftTitleView.setSelected(false);
            rightTitleView.setSelected(true);
        }

        // This layout has only the left image, which shows the fake cover until its URL loads.
        GenericDraweeHierarchy hierarchyLeft = leftImage.getHierarchy();
        hierarchyLeft.setPlaceholderImage(R.drawable.myballot_fake_cover);
        leftImage.setHierarchy(hierarchyLeft);
        ImageLoader.loadUrl(leftImage, card.leftImageUrl);
    }

    public void bindClickListener(View.OnClickListener listener, int position) {
        itemView.setTag(position);
        // Tags the row the same way as the two-picture row, on the content view whose id the
        // adapter sends to the single detail screen.
        contentView.setTag(position);
        contentView.setOnClickListener(listener);

    }
}
