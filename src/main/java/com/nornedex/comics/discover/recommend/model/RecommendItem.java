/*
 * Holds one row of the recommend feed: a section header or a comic cell, with its section's data.
 */
package com.nornedex.comics.discover.recommend.model;

import com.nornedex.comics.pojo.Comic;

public class RecommendItem {

    public String title;
    public int position = -1;
    // -2: section header, -1/-3/-4: comic cells
    public int viewType;
    public String mode;
    public String hasMore;
    public String icon;
    public Comic comic;

}
