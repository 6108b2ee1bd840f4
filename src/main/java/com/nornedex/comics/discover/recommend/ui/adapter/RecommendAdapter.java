/*
 * Shows the recommendation list held by the presenter, with an entrance row at position 0 and a
 * no-more-data footer after the last item. ViewHolderFactory builds a holder for each view type.
 * onBindViewHolder fills it from the item at position minus one. Each clickable item row is tagged
 * with that item index, so onClick can look the item up again. Clicks open either the full list
 * for a section head or the comic's catalogue screen, and log analytics events. The adapter keeps
 * no list of its own; each call reads the presenter's current items.
 */
package com.nornedex.comics.discover.recommend.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.comics.R;
import com.nornedex.comics.browser.catagolue.BrowseCatagolueActivity;
import com.nornedex.comics.discover.classify.ui.holder.LoadingMoreViewHolder;
import com.nornedex.comics.discover.recommend.presenter.RecommendPresenter;
import com.nornedex.comics.discover.recommend.model.RecommendItem;
import com.nornedex.comics.discover.recommend.ui.RecommendWholeActivity;
import com.nornedex.comics.discover.recommend.ui.holder.EntranceHolder;
import com.nornedex.comics.discover.recommend.ui.holder.HeadHolder;
import com.nornedex.comics.discover.recommend.ui.holder.LargeComicHolder;
import com.nornedex.comics.discover.recommend.ui.holder.NormalComicHolder;
import com.nornedex.comics.discover.recommend.ui.holder.ViewHolderFactory;
import com.nornedex.comics.pojo.Comic;
import com.nornedex.comics.utils.statistics.Analytics;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 推荐列表的adapter
 */
public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Must be an Activity, because onClick casts it to Activity to set the slide transition after
     * starting a screen.
     */
    private Context context;
    private RecommendPresenter presenter;

    public RecommendAdapter(Context context, RecommendPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return ViewHolderFactory.create(parent,viewType,context);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // position 0 is the entrance row, so items start at position 1
        int pos = position-1;

        if(holder instanceof EntranceHolder){
            ((EntranceHolder) holder).bindClicks();
        }

        if(holder instanceof LargeComicHolder){
            ((LargeComicHolder) holder).bind(getItems().get(pos));
            ((LargeComicHolder) holder).bindClick(this,pos);
        }
        if(holder instanceof HeadHolder){
            ((HeadHolder) holder).bind(getItems().get(pos));
            // A head is clickable only when hasMore is non-empty. The else branch clears the
            // listener because a recycled head holder would otherwise keep the listener and tag
            // from the item it showed before.
            if(!TextUtils.isEmpty(getItems().get(pos).hasMore)) {
                ((HeadHolder) holder).bindClick(pos,this);
            }else {
                holder.itemView.setOnClickListener(null);
                holder.itemView.setClickable(false);
            }
        }
        if(holder instanceof NormalComicHolder){
            ((NormalComicHolder) holder).bind(getItems().get(pos));
            ((NormalComicHolder) holder).bindClick(pos,this);
        }

        if(holder instanceof LoadingMoreViewHolder){
            ((LoadingMoreViewHolder) holder).showText(context.getResources().getString(R.string.common_no_more_data));
        }
    }

    @Override
    public int getItemCount() {

        // An empty list shows nothing, not even the entrance row. Otherwise two rows are added;
        // for example, 5 items give 7 rows: the entrance at 0, items at 1 to 5 and the footer at
        // 6.
        return getItems().size()==0?0:getItems().size()+2;
    }


    @Override
    public void onClick(View v) {
        // The tag is the item index set by a holder's bindClick, which is the adapter position
        // minus one.
        int pos = (int) v.getTag();

        switch(v.getId()){
            case R.id.recommend_item_head:
                Analytics.onEvent("Trace_Discover_All_Click_HX","source",getItems().get(pos).title);
                Intent intent = new Intent(context, RecommendWholeActivity.class);
                // hasMore doubles as the address the full-list screen is given under "url".
                intent.putExtra("url",getItems().get(pos).hasMore);
                intent.putExtra("title",getItems().get(pos).title);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
                break;

            case R.id.recommend_item_comic_large:
            case R.id.recommend_item_normal:
                // Large and normal comic rows share this branch, and item.comic must be set for
                // both.
                Comic comic = getItems().get(pos).comic;
                Intent intent2 = new Intent(context, BrowseCatagolueActivity.class);
                intent2.putExtra("comic",comic);
                intent2.putExtra("from","recommend");
                context.startActivity(intent2);
                ((Activity)context).overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
                Analytics.onEvent("Trace_Discover_Recommend_Click_HX","source",getItems().get(pos).title);
                Analytics.onEvent("Trace_Content_Source_Click_HX","source","recommend");
                // Only items whose position is not -1 log this extra event, carrying that position
                // and the comic title.
                if(getItems().get(pos).position != -1 ){
                    LinkedHashMap<String, String> param = new LinkedHashMap<>();
                    param.put("position", Integer.toString(getItems().get(pos).position));
                    param.put("title", comic.title);
                    Analytics.onEvent("Trace_Discover_quniang_Click_HX" ,param);
                }
                break;
        }
    }


    @Override
    public int getItemViewType(int position) {
        // -6: entrance row at the top, -7: loading footer at the bottom
        return position==0?-6:position==getItems().size()+1?-7:getItems().get(position-1).viewType;
    }

    public int getSpanSize(int position){
        // The entrance and footer take the full 12 span units, and items take the width chosen by
        // their view type.
        return position==0||position==getItems().size()+1?12: getItemViewSize(getItems().get(position-1).viewType);
    }
    /**
     * With 12 spans per row, -4 items at 6 sit two across and -3 items at 4 sit three across.
     * Types -2, -1 and any other type fill the row.
     */
    private int getItemViewSize(int viewType){
        switch(viewType){
            case -2:
                return 12;
            case -1:
                return 12;
            case -4:
                return 6;
            case -3:
                return 4;
            default:
                return 12;
        }
    }

    private List<RecommendItem> getItems(){
        return presenter.getItems();
    }

}
