/*
 * Serves a list of card views to a ViewPager. addCards appends cards and refreshes the pager.
 * instantiateItem attaches the card at a position and returns the view itself as the page key, so
 * isViewFromObject can match pages by identity. destroyItem detaches the card but keeps it in the
 * list for reuse.
 */
package com.nornedex.comics.ballot.ballotlist.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.comics.ballot.ballotlist.ui.card.BaseCardView;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票列表the list of ballot item adapter
 */

public class BallotCardAdapter  extends PagerAdapter {

    /**
     * Cards are only ever appended, never removed or reordered, so a position always maps to the
     * same card.
     */
    private List<BaseCardView> cards = new ArrayList<>();

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void addCards(List<BaseCardView> items) {
        cards.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(cards.get(position));
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View card = cards.get(position);
        container.addView(card);
        return card;
    }


}
