/*
 * A picture's path, name and time; it is Serializable so it can travel in an Intent.
 */
package com.jalmelio.photopickerlib.model;

import java.io.Serializable;

/**
 * One picture on the device. Two items are the same picture when their paths are equal, so a
 * selection that went through an Intent still matches the grid's items.
 */
public class ImageItem implements Serializable {

    private String path;
    private String name;
    private long time;

    public ImageItem(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the path alone and name and time are ignored; an item with a null path
        // equals nothing, not even itself.
        return o instanceof ImageItem && path != null && path.equals(((ImageItem) o).path);
    }

    @Override
    public int hashCode() {
        // Hashes the path, as equals compares it, so equal items share a hash code in sets and
        // maps.
        return path == null ? 0 : path.hashCode();
    }
}
