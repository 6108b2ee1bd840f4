/*
 * Backs the entrance row at the top of the recommendation list. It holds a category icon and a
 * rank icon, and each icon opens its own screen and logs its own analytics event. RecommendAdapter
 * calls bindClicks whenever the row is bound.
 */
package com.nornedex.comics.discover.recommend.ui.holder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.nornedex.comics.R;
import com.nornedex.comics.discover.classify.ui.CategoryActivity;
import com.nornedex.comics.discover.rank.ui.RankActivity;
import com.nornedex.comics.utils.statistics.Analytics;

public class EntranceHolder  extends RecyclerView.ViewHolder {

    private ImageView cateIcon;
    private ImageView rankIcon;
    private Context context;
    public EntranceHolder(View itemView,Context context) {
        super(itemView);
        cateIcon = (ImageView) itemView.findViewById(R.id.recommend_item_entrance_iv_cate);
        rankIcon = (ImageView) itemView.findViewById(R.id.recommed_item_entrance_iv_rank);
        this.context = context;
    }

    /**
     * Runs on every bind. Setting a listener again replaces the earlier one instead of adding
     * another.
     */
    public void bindClicks(){
        cateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started through the holder's context, which the adapter passes in when the
                // holder is created.
                context.startActivity(new Intent(context, CategoryActivity.class));
                Analytics.onEvent("Trace_Classify_Open_HX");
            }
        });
        rankIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, RankActivity.class));
                Analytics.onEvent("Trace_Rank_Open_HX");
            }
        });
    }
}
