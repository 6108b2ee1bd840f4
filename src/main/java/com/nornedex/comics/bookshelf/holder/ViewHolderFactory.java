/*
 * Maps an adapter view type to an inflated bookshelf row holder. The types are -1 for a subscribed
 * comic, -3 for the footer with the add button and -4 for the loading-more indicator. Any other
 * value falls back to a subscribed comic row. The caller's context is handed to
 * SubscribedViewHolder, which uses it for image loading.
 */
package com.nornedex.comics.bookshelf.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.comics.R;
import com.nornedex.comics.discover.classify.ui.holder.LoadingMoreViewHolder;

public class ViewHolderFactory {

    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType, Context context) {

        RecyclerView.ViewHolder holder;
        switch (viewType) {
            // subscribed comic item
            case -1:
                View subscribedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookshelf_subscribed_recycle_item, parent, false);
                holder = new SubscribedViewHolder(subscribedView, context);
                break;

            // footer with the add button
            case -3:
                View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookshelf_sub_recycle_footer, parent, false);
                holder = new FooterViewHolder(footerView);
                break;

            // loading more indicator
            case -4:
                // Unlike the other rows, this one is inflated from the given context with a null
                // root, so the layout params declared on the XML root are not applied.
                View loadingMoreView = LayoutInflater.from(context).inflate(R.layout.comice_loading_more, null, false);
                holder = new LoadingMoreViewHolder(loadingMoreView);
                break;

            default:
                View defaultView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookshelf_subscribed_recycle_item, parent, false);
                holder = new SubscribedViewHolder(defaultView, context);
        }

        return holder;
    }
}
