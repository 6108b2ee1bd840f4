/*
 * Drives a three-column comic grid from a ClassifyPresenter, which holds the comic data, load
 * state and tab title; the adapter only reads through it. The item count is the presenter's comic
 * count plus one optional footer row, which spans the full width and shows loading or no-more
 * text. While the presenter reports a first load, every position gets view type -5 and is built by
 * ViewHolderFactory. Otherwise positions map to comic cells (-1) or the footer (-3). A click on a
 * comic's cover or title logs analytics and opens BrowseCatagolueActivity with that comic.
 */
package com.nornedex.comics.discover.classify.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornedex.comics.ComicsApplication;
import com.nornedex.comics.R;
import com.nornedex.comics.browser.catagolue.BrowseCatagolueActivity;
import com.nornedex.comics.discover.classify.presenter.ClassifyPresenter;
import com.nornedex.comics.discover.classify.ui.holder.ComicViewHolder;
import com.nornedex.comics.discover.classify.ui.holder.LoadingMoreViewHolder;
import com.nornedex.comics.discover.classify.ui.holder.ViewHolderFactory;
import com.nornedex.comics.utils.Logger2;
import com.nornedex.comics.utils.statistics.Analytics;

public class ComicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private final String TAG = "ComlistAdapter";
    private Context context;
    private ClassifyPresenter presenter;
    /**
     * Whether the extra footer row is counted. It changes only through setFooterEnabled, so the
     * notify calls stay in step with getItemCount.
     */
    private boolean footerEnabled = false;
    private LoadingMoreViewHolder footerHolder;
    /**
     * The last footer text, kept so that a footer holder newly inflated in onCreateViewHolder can
     * show it at once.
     */
    private String footerText;
    
    public ComicListAdapter(Context context, ClassifyPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        // The footer holder is inflated once here and reused, so onCreateViewHolder hands back
        // this same instance for footer requests while it is not attached to a parent.
        View view = LayoutInflater.from(context).inflate(R.layout.comice_loading_more, null,false);
        footerHolder = new LoadingMoreViewHolder(view);
    }

    public void setFooterEnabled(boolean enable) {
        Logger2.debug(TAG, "setFooter enable = " + enable + " oldEnable = " + footerEnabled);
        // Does nothing when the state is unchanged, so repeated calls don't send duplicate insert
        // or remove notifications.
        if(footerEnabled != enable) {
            footerEnabled = enable;
            if(footerEnabled) {
                // Called after the flag flips, so getItemCount() already counts the footer; the
                // footer sits at the last index, e.g. 10 comics gives count 11 and position 10.
                notifyItemInserted(getItemCount() - 1);
            } else {
                // The flag is already false here, so getItemCount() equals the comic count, which
                // is the index the footer just left.
                notifyItemRemoved(getItemCount());
            }
            // Uses the loading text only when more pages exist and at least 6 rows are counted,
            // footer included when enabled. Otherwise it uses the no-more text; e.g. 4 comics plus
            // the footer gives 5, so the no-more text is shown.
            if (!presenter.hasNoMore() && getItemCount() >= 6) {
                setFooterText(ComicsApplication.getInstance().getResources().getString(R.string.comics_loading_more));
            } else {
                setFooterText(ComicsApplication.getInstance().getResources().getString(R.string.common_no_more_data));
            }
        }
    }

    public void setFooterText(String text) {
        footerText = text;
        if(footerHolder != null) {
            footerHolder.showText(text);
        }
    }

    public boolean isFooterPosition(int position) {
        // The footer index equals the comic count, one past the last comic, and exists only while
        // the footer is enabled.
        return position == presenter.getComicCount()  && footerEnabled;
    }

    public int getSpanSize(int position) {
        // The footer spans all 3 grid columns; every other item takes one.
        return isFooterPosition(position) == true ? 3 : 1; 
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type -3 reuses the footer holder unless it is still attached, in which case a new
        // one is inflated; the factory builds all other types, including -5.
        if (viewType == -3 && footerHolder.itemView.getParent() != null) {
            View view = LayoutInflater.from(context).inflate(R.layout.comice_loading_more, parent, false);
            footerHolder = new LoadingMoreViewHolder(view);
            if (footerText != null) {
                footerHolder.showText(footerText);
            }
        }
        return viewType == -3 ? footerHolder : ViewHolderFactory.createViewHolder(parent, viewType,context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == -1) {
            ComicViewHolder comicHolder = (ComicViewHolder) holder;
            // Resets the cover to a placeholder before binding, so a recycled holder starts from
            // the placeholder instead of its previous image.
            comicHolder.cover.setImageResource(R.drawable.discovery_fake_cover_bg);
            comicHolder.bind(presenter.getComic(position));
            // onClick reads the position back from the clicked view's tag, so this position must
            // be the one stored there.
            comicHolder.setClickListener(this, position);
        }
        // Passes true under the same condition that selects the no-more text: no more pages, or
        // fewer than 6 counted items.
        if (itemViewType == -3) {
            ((LoadingMoreViewHolder) holder).setLoading(presenter.hasNoMore() || getItemCount() < 6);
        }
    }

    @Override
    public int getItemCount() {
        return footerEnabled ? presenter.getComicCount() + 1 : presenter.getComicCount() ;
    }

    // -5: 首次加载, -3: 底部加载更多, -1: 漫画条目
    @Override
    public int getItemViewType(int position) {
        // The first-load check comes before the footer check, so during a first load even the
        // footer position reports -5.
        return presenter.isFirstLoad() ? -5: isFooterPosition(position) ? -3 : -1;
    }

    @Override
    public void onClick(View view) {
        // The tag must hold an Integer; a null tag would fail the unboxing cast with a
        // NullPointerException.
        int position = (int) view.getTag();
        // Ignores clicks whose stored position is no longer inside the comic list, e.g. after the
        // list has shrunk.
        if (position < presenter.getComicCount()) {
            switch (view.getId()) {
                case R.id.comics_discovery_item_fl_cover:
                case R.id.comics_discovery_item_tv_title:
                    Analytics.onEvent("Trace_Content_Source_Click_HX","source","classify");
                    Analytics.onEvent("Trace_Content_Classify_Click_HX","classify_name",presenter.getTabTitle());
                    Intent intent = new Intent(context, BrowseCatagolueActivity.class);
                    intent.putExtra("comic", presenter.getComic(position));
                    intent.putExtra("from","classify");
                    intent.putExtra("category",presenter.getTabTitle());
                    // The context must be an Activity, because the next line casts it to apply the
                    // slide transition.
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    break;
            }
        }
    }
}
