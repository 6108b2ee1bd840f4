/*
 * Serializable recommendation section with title, icon, channel, mode, its Comic list and hasMore
 * held as a string.
 */
package com.nornedex.comics.pojo;

import java.io.Serializable;
import java.util.List;

public class RecommendData implements Serializable {

    public String title;
    public String icon;
    public String channel;
    public String mode;
    public List<Comic> list;
    public String hasMore;

}
