/*
 * Shows folders in a RecyclerView and reports a tap to the listener with that folder's name and
 * pictures. The adapter keeps the selected position itself and redraws every row when it changes.
 * setData replaces the list without resetting the selection, so after a new list the mark stays at
 * the same index.
 */
package com.jalmelio.photopickerlib.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmelio.photopickerlib.R;
import com.jalmelio.photopickerlib.image.UniversalImageView;
import com.jalmelio.photopickerlib.model.FolderInfo;
import com.jalmelio.photopickerlib.model.ImageItem;
import com.jalmelio.sdk.imageloader.CacheConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The folder list: cover, name and picture count of each folder, with a mark on the chosen one.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderHolder> {

    public interface FolderSelectListener {
        void onFolderSelected(String name, List<ImageItem> images);
    }

    private Context context;
    /**
     * Starts empty, so getItemCount works before setData; setData keeps the caller's list rather
     * than copying it.
     */
    private List<FolderInfo> folders = new ArrayList<>();
    /**
     * The first folder is marked until the user taps another.
     */
    private int selected = 0;
    private FolderSelectListener folderSelectListener;

    public FolderAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<FolderInfo> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    public void setFolderSelectListener(FolderSelectListener folderSelectListener) {
        this.folderSelectListener = folderSelectListener;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderHolder(LayoutInflater.from(context).inflate(R.layout.photo_item_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(final FolderHolder holder, int position) {
        final FolderInfo folder = folders.get(position);
        List<ImageItem> images = folder.getImages();
        // An empty folder passes a null url for its cover; otherwise its first picture is the
        // cover.
        holder.cover.setImageUrl(images.isEmpty() ? null : images.get(0).getPath(), CacheConfig.LoadType.LOCAL);
        holder.name.setText(folder.getName());
        // The count string is formatted with the number of pictures, e.g. 12.
        holder.count.setText(context.getString(R.string.folder_count, images.size()));
        holder.check.setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time from the holder, because the position passed
                // at bind can be stale after the list changes.
                selected = holder.getAdapterPosition();
                // A full redraw clears the old mark and draws the new one.
                notifyDataSetChanged();
                if (folderSelectListener != null) {
                    folderSelectListener.onFolderSelected(folder.getName(), folder.getImages());
                }
            }
        });
    }

    static class FolderHolder extends RecyclerView.ViewHolder {
        UniversalImageView cover;
        TextView name;
        TextView count;
        View check;

        FolderHolder(View itemView) {
            super(itemView);
            cover = (UniversalImageView) itemView.findViewById(R.id.folder_cover);
            name = (TextView) itemView.findViewById(R.id.folder_item_name);
            count = (TextView) itemView.findViewById(R.id.folder_item_count);
            check = itemView.findViewById(R.id.folder_item_check);
        }
    }
}
