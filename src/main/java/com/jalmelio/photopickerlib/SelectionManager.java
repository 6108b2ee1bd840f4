/*
 * Keeps one process-wide list of preview pictures that one screen fills and another reads.
 */
package com.jalmelio.photopickerlib;

import com.jalmelio.photopickerlib.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the pictures that the preview screen pages through, which can be too many for an Intent.
 */
public class SelectionManager {

    private static final SelectionManager instance = new SelectionManager();

    private List<ImageItem> previewImages = new ArrayList<>();

    public static SelectionManager getInstance() {
        return instance;
    }

    public void setPreviewImages(List<ImageItem> images) {
        // Stores a copy, so later changes to the caller's list do not reach the preview; a null
        // argument throws.
        previewImages = new ArrayList<>(images);
    }

    public List<ImageItem> getPreviewImages() {
        // Returns the stored list itself, not a copy.
        return previewImages;
    }
}
