/*
 * Grid adapter for a list of Product items, each shown as a name and a logo image. Items only
 * accumulate, through addItems, which appends and then notifies. getView inflates the item layout
 * only when no recycled view is passed in. It keeps the two widgets in a ViewHolder stored in the
 * view's tag, so later binds skip findViewById.
 */
package com.nornedex.comics.mine.account.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nornedex.comics.R;
import com.nornedex.comics.image.ImageLoader;
import com.jalmelio.account.model.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * 第三方产品列表Adapter
 *
 */
public class ProductGridAdapter extends BaseAdapter {

    private List<Product> items;
    private Context context;

    public ProductGridAdapter(Context context) {
        items = new ArrayList<Product>();
        this.context = context;
    }

    /**
     * Appends without clearing earlier items or filtering duplicates; the list passed in must not
     * be null.
     */
    public void addItems(List<Product> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever items are added in front of others.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.account_item_grid_product, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.logo = (SimpleDraweeView) convertView.findViewById(
                    R.id.iv_logo); /*在这里初始化 */
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry shows an empty name and skips image loading.
        if (items.get(position) == null) {
            holder.nameView.setText("");
        } else {
            holder.nameView.setText(items.get(position).name);

            GenericDraweeHierarchy hierarchy = holder.logo.getHierarchy();
            // The placeholder is applied again on every bind, so it shows while the icon URL is
            // loading.
            hierarchy.setPlaceholderImage(
                    R.drawable.rank_fake_cover_third);

            holder.logo.setHierarchy(hierarchy);
            ImageLoader.loadUrl(holder.logo, items.get(position).iconUrl);
        }

        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        SimpleDraweeView logo; /*在这里定义*/
    }
}
