/*
 * Serializable chapter entry with a title and url, as held in Comic's chapter list.
 */
package com.nornedex.comics.pojo;

import java.io.Serializable;

public class Chapter implements Serializable {

    public String title;

    public String url;

}
