/*
 * Feeds a RecyclerView with the subscribed comics read through SubscribeDataSource, plus at most
 * one footer in the slot after the last comic. Two flags choose that footer: the add footer wins
 * when both are on, otherwise the loading footer is used. getItemCount, getItemViewType and
 * getSpanSize all read the same two flags. Taps arrive in onClick, which opens a comic or the
 * discover page, or in edit mode toggles a comic's selection through toggleSelection.
 * toggleSelection writes the change through the data source to the model and tells the listener.
 */
package com.nornedex.comics.bookshelf.subscribe.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nornedex.comics.R;
import com.nornedex.comics.bookshelf.subscribe.presenter.SubscribeDataSource;
import com.nornedex.comics.bookshelf.holder.FooterViewHolder;
import com.nornedex.comics.bookshelf.holder.SubscribedViewHolder;
import com.nornedex.comics.bookshelf.holder.ViewHolderFactory;
import com.nornedex.comics.browser.catagolue.BrowseCatagolueActivity;
import com.nornedex.comics.discover.classify.ui.holder.LoadingMoreViewHolder;
import com.nornedex.comics.home.HomeActivity;
import com.nornedex.comics.pojo.Comic;
import com.nornedex.comics.utils.statistics.Analytics;

public class SubscribeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener
{

    private Context context;
    private SubscribeAdapterListener listener;
    /**
     * Written by both setEditMode and setClickEnabled; whichever ran last decides how onClick
     * treats taps.
     */
    private boolean editMode;
    private SubscribeDataSource dataSource;
    private boolean showAddFooter=false;
    private boolean showLoadingFooter=false;
    /**
     * Passed to each comic holder on bind; set through setCheckVisible.
     */
    private boolean showLatestChapter;
    /**
     * Holder from the most recent loading-footer bind, kept so setLoadingText can change its text;
     * null until one has been bound.
     */
    private LoadingMoreViewHolder loadingHolder;

    public interface SubscribeAdapterListener{
        void onSelectionChanged();
    }

    public SubscribeAdapter(Context context){
        this.context=context;
        dataSource=new SubscribeDataSource();
    }

    public void setListener(SubscribeAdapterListener listener){
        this.listener=listener;
    }

    /**
     * Flips the flag only on a real change. The footer's adapter position equals the comic count,
     * which is what getItemCount returns after removal or before insertion is counted. With the
     * loading footer on, the slot stays and only changes from one footer to the other.
     */
    public void setAddFooterVisible(boolean visible){
        if(showAddFooter !=visible) {
            showAddFooter = !showAddFooter;
            if (showLoadingFooter) {
                notifyItemChanged(dataSource.getCount());
            } else if (!showAddFooter) {
                notifyItemRemoved(getItemCount());
            } else {
                notifyItemInserted(dataSource.getCount());
            }
        }
    }

    /**
     * With the add footer on, which wins the slot, nothing shown changes.
     */
    public void setLoadingFooterVisible(boolean visible){
        if(showLoadingFooter!=visible){
            showLoadingFooter=!showLoadingFooter;
            if(showAddFooter){
                return;
            }
            if(!showLoadingFooter){
                notifyItemRemoved(getItemCount());
            }else{
                notifyItemInserted(dataSource.getCount());
            }
        }
    }

    public boolean isAddFooterPosition(int position) {
        return position == dataSource.getCount();
    }

    public boolean isLoadingFooterPosition(int position) {
        return position == dataSource.getCount();
    }

    public int getSpanSize(int viewPosition) {
        // The add footer spans 3, every other position 1; for example, with 5 comics and the add
        // footer on, position 5 gets 3, but with only the loading footer on it gets 1.
        return isAddFooterPosition(viewPosition) &&showAddFooter ? 3 : 1;
    }

    public void setCheckVisible(boolean showLatestChapter){
        this.showLatestChapter=showLatestChapter;
    }

    /** Taps open a comic or the add footer only while enabled, that is outside edit mode. */
    public void setClickEnabled(boolean clickEnabled){
        this.editMode=!clickEnabled;
    }

    public boolean isItemSelected(int position){
        // Reads the comic's own isSelected flag; position must be below the comic count, so footer
        // positions are not valid here.
        return dataSource.getItem(position).isSelected;
    }

    public void setEditMode(boolean editMode){
        this.editMode=editMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType (-4, -3 or -1) and ViewHolderFactory turns it
        // into a holder.
        return ViewHolderFactory.createViewHolder(parent,viewType,context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,int position){
        if(holder instanceof SubscribedViewHolder){
            SubscribedViewHolder subscribedViewHolder=(SubscribedViewHolder)holder;
            // Binds the comic at this position with the latest-chapter flag and makes this adapter
            // the holder's click listener.
            subscribedViewHolder.bind(dataSource.getItem(position),showLatestChapter);
            subscribedViewHolder.setClickListener(this,position);
        }
        if(holder instanceof  FooterViewHolder){
            ((FooterViewHolder)holder).bind(this,position);
        }
        if(holder instanceof LoadingMoreViewHolder){
            // Only the latest bound loading holder is remembered, and each bind puts it back into
            // its loading state.
            loadingHolder=(LoadingMoreViewHolder)holder;
            loadingHolder.showLoading();
            
        }
    }

    public void setLoadingText(String message){
        if(loadingHolder!=null){
            loadingHolder.showText(message);
        }
    }

    @Override
    public int getItemCount(){
        // Both footers share one slot, so either flag adds exactly one item: 5 comics give 6 items
        // with a footer on and 5 with both flags off.
        if(showAddFooter){
            return dataSource.getCount()+1;
        }
        else if(showLoadingFooter){
            return dataSource.getCount()+1;
        }
        else {
            return dataSource.getCount();
        }
    }

    // -4: add footer, -3: loading footer, -1: subscribed comic
    @Override
    public int getItemViewType(int position){
        // The add footer is checked first, so with both flags on, the slot after the comics is the
        // add footer.
        if(showAddFooter && isAddFooterPosition(position)){
            return -4;
        }
        else if(showLoadingFooter && isLoadingFooterPosition(position)){
            return -3;
        }
        else{
            return -1;
        }
    }

    @Override
    public void onClick(View v) {
        // The position comes from the view's tag and must be an Integer; the bound check lets
        // through positions up to and including the footer slot, so with 5 comics positions 0 to 5
        // pass.
        int position=(Integer) v.getTag();
        if(position<dataSource.getCount()+1){
            switch (v.getId()){
                case R.id.home_book_shelf_sub_footer_rv_add:
                    // In edit mode the add footer does nothing; outside it, the context must be a
                    // HomeActivity for this cast.
                    if(editMode!=true){
                        ((HomeActivity)context).showDiscover();
                    }
                    break;
                case R.id.comics_subscribed_item_view:
                    // In edit mode, a tap anywhere on the item toggles selection, using the
                    // checkbox view found inside it.
                    if(editMode){
                        toggleSelection(v.findViewById(R.id.comics_subscribed_item_iv_checkbox),position);
                    }
                    else{
                        Analytics.onEvent("Trace_Content_Source_Click_HX","source","subscribe");
                        // Outside edit mode, an analytics event is recorded first. The catalogue
                        // screen then opens with the comic and the source tag, using a slide
                        // transition that needs the context to be an Activity.
                        Intent intent=new Intent(context, BrowseCatagolueActivity.class);
                        intent.putExtra("comic",dataSource.getItem(position));
                        intent.putExtra("from", "subscribe");
                        context.startActivity(intent);
                        ((Activity)context).overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
                    }
                    break;
                case R.id.comics_subscribed_item_iv_checkbox:
                    toggleSelection(v,position);
                    break;
            }
        }
    }

    /**
     * Flips the comic's isSelected flag first, then calls select or deselect to match the new
     * state, so the comic and the model agree.
     */
    public void toggleSelection(View v,int position){
        Comic comic=dataSource.getItem(position);
        comic.isSelected=!comic.isSelected;
        if(comic.isSelected){
            dataSource.select(comic);
        }
        else{
            dataSource.deselect(comic);
        }

        // The view passed in must be an ImageView; its icon is set to show the new state.
        ImageView imageView=(ImageView) v;
        if(comic.isSelected){
            imageView.setImageResource(R.drawable.long_click_checked);
        }
        else{
            imageView.setImageResource(R.drawable.long_click_uncheck);
        }

        // The listener is optional; without one, selection changes are not reported any further.
        if(listener !=null){
            listener.onSelectionChanged();
        }
    }

}
