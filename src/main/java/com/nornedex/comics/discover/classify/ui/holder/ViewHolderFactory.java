/*
 * Maps an adapter view type to a holder. Type -1 inflates the comic item layout for a
 * ComicViewHolder. Type -5 inflates the same layout for a PlaceholderViewHolder. Every other type
 * gets a plain View wrapped in an EmptyViewHolder.
 */
package com.nornedex.comics.discover.classify.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.comics.R;

/**
 * ViewHolder创建的工厂
 */
public class ViewHolderFactory {
    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType, Context context) {
        RecyclerView.ViewHolder holder;
        View view = null;
        switch (viewType) {
            case -1:
                // Inflated with attachToRoot set to false so that RecyclerView adds the view
                // itself. The parent is still passed so that the layout's params are resolved
                // against it.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_recycle_item, parent, false);
                holder = new ComicViewHolder(view, context);
                break;
            case -5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discovery_recycle_item, parent, false);
                holder = new PlaceholderViewHolder(view);
                break;
            default:
                holder = new EmptyViewHolder(new View(parent.getContext()));
        }
        return holder;
    }
}
