/*
 * Shows one local image, given by a path argument, and makes it zoomable through
 * PhotoViewAttacher. newInstance stores the path in the arguments bundle, and onCreateView reads
 * it back to start the load.
 */
package com.jalmelio.photopickerlib.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalmelio.photopickerlib.R;
import com.jalmelio.photopickerlib.image.UniversalImageView;
import com.jalmelio.sdk.imageloader.CacheConfig;
import com.jalmelio.sdk.imageloader.RecyclingImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePreviewFragment extends Fragment{

    public static ImagePreviewFragment newInstance(String path){
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle bundle = new Bundle();
        // The "path" key must match the one read in onCreateView.
        bundle.putString("path", path);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_preview, container, false);
        UniversalImageView imageView = (UniversalImageView)view.findViewById(R.id.preview_image);
        imageView.setAutoSize(true);
        imageView.setImageUrl(getArguments().getString("path"), CacheConfig.LoadType.LOCAL);
        // Attached right after the load starts; the listener below refreshes it once the bitmap
        // arrives, so the zoom state matches the loaded image.
        final PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
        imageView.setImageLoadListener(new RecyclingImageView.ImageLoadListener() {
            @Override
            public void loadSuccess() {
                attacher.update();
            }

            @Override
            public void loadFail() {
            }
        });
        // Taps on the image are received but do nothing.
        attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {

            }
        });
        return view;
    }
}
