/*
 * Serializable comic author with uid, nickname and avatar_url as strings.
 */
package com.nornedex.comics.pojo;

import java.io.Serializable;

public class ComicAuthor implements Serializable {

    public String uid;

    public String nickname;

    public String avatar_url;
}
