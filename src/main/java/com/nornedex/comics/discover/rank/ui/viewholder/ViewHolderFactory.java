/*
 * Turns a view type code from RankAdapter into a holder. Codes -1 and -5 inflate the normal row
 * layout as a real or skeleton row, and -2 and -6 inflate the header layout as a real or skeleton
 * header. Code -3 inflates the loading-more footer, and any other code gets an EmptyViewHolder
 * around a bare View.
 */
package com.nornedex.comics.discover.rank.ui.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.comics.R;
import com.nornedex.comics.discover.classify.ui.holder.LoadingMoreViewHolder;

public class ViewHolderFactory {
    /**
     * Layouts inflate with the parent's context; the passed context goes only to the real item,
     * real header and header placeholder holders.
     */
    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType,Context context) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        switch (viewType) {
            case -1:
                //正常item样式
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rank_recycle_item_normal, parent, false);
                viewHolder = new RankItemViewHolder(view,context);
                break;
            case -2:
                //头部item样式
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rank_recycle_item_header, parent, false);
                viewHolder = new RankHeaderViewHolder(view,context);
                break;
            case -3:
                //底部加载状态item的样式
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comice_loading_more, parent, false);
                viewHolder = new LoadingMoreViewHolder(view);
                break;
            case -5:
                //正常item样式
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rank_recycle_item_normal, parent, false);
                viewHolder = new FakeItemViewHolder(view);
                break;
            case -6:
                //头部item样式
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rank_recycle_item_header, parent, false);
                viewHolder = new HeaderPlaceholderViewHolder(view,context);
                break;

            default:
                viewHolder = new EmptyViewHolder(new View(parent.getContext()));
                break;
        }
        return viewHolder;
    }
}
