/*
 * Fills one row of the full comic list with the title, update time, latest update text, source and
 * cover. It also wires the row and its continue icon to the adapter's click listener. Both click
 * targets carry the same position tag, so WholeAdapter.onClick handles them alike.
 */
package com.nornedex.comics.discover.recommend.ui.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nornedex.comics.R;
import com.nornedex.comics.image.ImageLoader;
import com.nornedex.comics.pojo.Comic;
import com.nornedex.comics.widget.click.ViewClickHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WholeComicHolder extends RecyclerView.ViewHolder {

    public SimpleDraweeView cover;
    public TextView title;
    public TextView updateTitle;
    public TextView time;
    public TextView source;
    public ImageView continueIcon;

    /**
     * Shows only month and day, for example "03-15". Each holder has its own formatter.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
    private Context context;

    public WholeComicHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        cover = (SimpleDraweeView) itemView.findViewById(R.id.recommend_whole_item_civ_cover);
        title = (TextView) itemView.findViewById(R.id.recommend_whole_item_tv_title);
        updateTitle = (TextView) itemView.findViewById(R.id.recommend_whole_item_tv_update_title);
        time = (TextView) itemView.findViewById(R.id.recommend_whole_item_tv_time);
        source = (TextView) itemView.findViewById(R.id.recommend_whole_item_tv_source);
        continueIcon = (ImageView)itemView.findViewById(R.id.recommend_whole_item_iv_continue);
    }


    public void bind(Comic comic){
      title.setText(comic.title);
      // mtime is read as seconds. Multiplying by 1000L converts it to milliseconds using long
      // arithmetic; for example, 1500 becomes 1,500,000.
      time.setText(dateFormat.format(new Date(comic.mtime * 1000L)));
      updateTitle.setText(comic.lastComicDesc);
        // Puts a fixed prefix before the source name.
        source.setText("来源于 "+ comic.source);
        GenericDraweeHierarchy hierarchy = cover.getHierarchy();
        // The placeholder is set before the cover loads, so it shows until the image arrives.
        hierarchy.setPlaceholderImage(R.drawable.search_fake_cover);
        cover.setHierarchy(hierarchy);

        ImageLoader.loadUrl(cover,comic.cover);
  }


    /**
     * The row and the continue icon share the same tag and listener, and WholeAdapter.onClick
     * treats both view ids the same way.
     */
    public void bindClick(View.OnClickListener listener,int pos){
        itemView.setTag(pos);
        ViewClickHelper.setOnClickListener(itemView,listener);

        continueIcon.setTag(pos);
        ViewClickHelper.setOnClickListener(continueIcon,listener);
    }

}
