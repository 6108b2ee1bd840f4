/*
 * Serializable recommended comic holding id, title, cover, category and targetUrl.
 */
package com.nornedex.comics.pojo;

import java.io.Serializable;

public class RecommendComic implements Serializable {

    public String id;
    public String title;
    public String cover;
    public String category;
    public String targetUrl;
}
