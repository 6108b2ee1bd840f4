/*
 * Serializable banner with index, title, cover, type, channel, targetUrl and an embedded Comic in
 * data.
 */
package com.nornedex.comics.pojo;

import java.io.Serializable;

public class RecommendBanner implements Serializable {

    public int index;
    public String title;
    public String cover;
    public String type;
    public int channel;
    public String targetUrl;
    public Comic data;
}
