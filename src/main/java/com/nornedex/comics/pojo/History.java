/*
 * Serializable history entry; title and url default to empty strings rather than null.
 */
package com.nornedex.comics.pojo;

import java.io.Serializable;

public class History implements Serializable{

    public String title = "";
    public String url = "";
    public long time;
}
