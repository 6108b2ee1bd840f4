/*
 * Binds the picture list to grid cells and keeps the selection as its own list. When the camera
 * cell takes position 0, every picture is offset by one. Selection changes come from toggle or
 * setSelectedImages; both redraw the whole grid and pass the list to onSelectionChanged. Pictures
 * are compared with ImageItem.equals, so a selection restored from another screen matches by path.
 */
package com.jalmelio.photopickerlib.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalmelio.photopickerlib.R;
import com.jalmelio.photopickerlib.image.UniversalImageView;
import com.jalmelio.photopickerlib.model.ImageItem;
import com.jalmelio.sdk.imageloader.CacheConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture grid, with the camera in the first cell when shown. In multi-select mode each
 * picture has a check mark that selects it, up to maxCount; a tap on the picture itself goes to
 * the listener, or selects it when there is no preview.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.GridHolder> {

    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_IMAGE = 1;

    public interface ImageSelectListener {
        void onSelectionChanged(List<ImageItem> selectImages);

        void onCameraClick();

        void onImageClick(ImageItem image, int position);
    }

    private Context context;
    private int maxCount;
    private boolean multiSelect;
    private boolean showCamera;
    private boolean showPreview;
    private List<ImageItem> images = new ArrayList<>();
    /**
     * Keeps the order of choice: each picture is appended when selected.
     */
    private List<ImageItem> selectedImages = new ArrayList<>();
    private ImageSelectListener listener;

    public ImageGridAdapter(Context context, int maxCount, boolean multiSelect, boolean showCamera, boolean showPreview) {
        this.context = context;
        this.maxCount = maxCount;
        this.multiSelect = multiSelect;
        this.showCamera = showCamera;
        this.showPreview = showPreview;
    }

    public void setOnImageSelectListener(ImageSelectListener listener) {
        this.listener = listener;
    }

    public void setImages(List<ImageItem> images) {
        // Keeps the caller's list without copying it and does not clear the selection, so selected
        // pictures missing from the new list stay selected.
        this.images = images;
        notifyDataSetChanged();
    }

    public List<ImageItem> getImages() {
        return images;
    }

    public List<ImageItem> getSelectedImages() {
        // Returns the live list, so the caller sees later toggles.
        return selectedImages;
    }

    public void setSelectedImages(List<ImageItem> selected) {
        // Stores a copy, so toggles never change the caller's list; the listener is told at once.
        selectedImages = new ArrayList<>(selected);
        notifyDataSetChanged();
        if (listener != null) listener.onSelectionChanged(selectedImages);
    }

    @Override
    public int getItemCount() {
        // e.g. 20 pictures with the camera shown give 21 cells.
        return images.size() + (showCamera ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return showCamera && position == 0 ? TYPE_CAMERA : TYPE_IMAGE;
    }

    @Override
    public GridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_CAMERA ? R.layout.photo_item_camera : R.layout.photo_item_image;
        return new GridHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(GridHolder holder, int position) {
        if (getItemViewType(position) == TYPE_CAMERA) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onCameraClick();
                }
            });
            return;
        }
        // Removes the camera offset: with the camera shown, position 1 is picture 0, and that list
        // index is what onImageClick receives.
        final int index = showCamera ? position - 1 : position;
        final ImageItem image = images.get(index);
        holder.image.setImageUrl(image.getPath(), CacheConfig.LoadType.LOCAL);
        // The check mark shows only in multi-select; in single select a picture is picked only
        // through the listener.
        holder.check.setVisibility(multiSelect ? View.VISIBLE : View.GONE);
        holder.check.setSelected(selectedImages.contains(image));
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(image);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a multi-select grid without preview toggles on a tap; every other case,
                // single select included, sends the tap to the listener.
                if (multiSelect && !showPreview) toggle(image);
                else if (listener != null) listener.onImageClick(image, index);
            }
        });
    }

    private void toggle(ImageItem image) {
        // A selected picture is always removed, even at the limit; a new one is refused with a
        // toast once maxCount is reached, e.g. the tenth pick with maxCount 9, and then the
        // listener is not called.
        if (selectedImages.contains(image)) {
            selectedImages.remove(image);
        } else if (selectedImages.size() >= maxCount) {
            Toast.makeText(context, context.getString(R.string.max_count_tip, maxCount), Toast.LENGTH_SHORT).show();
            return;
        } else {
            selectedImages.add(image);
        }
        notifyDataSetChanged();
        if (listener != null) listener.onSelectionChanged(selectedImages);
    }

    static class GridHolder extends RecyclerView.ViewHolder {
        UniversalImageView image;
        View check;

        GridHolder(View itemView) {
            super(itemView);
            image = (UniversalImageView) itemView.findViewById(R.id.photo_image);
            check = itemView.findViewById(R.id.photo_check);
        }
    }
}
