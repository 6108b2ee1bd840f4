/*
 * A folder's name and path with a mutable list of its pictures; getImages returns the stored list
 * itself, so pictures are added through it.
 */
package com.jalmelio.photopickerlib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of pictures: its name, its path and its pictures, newest first; the first one is the
 * cover.
 */
public class FolderInfo {

    private String name;
    private String path;
    private List<ImageItem> images = new ArrayList<>();

    public FolderInfo(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public List<ImageItem> getImages() {
        return images;
    }
}
