/*
 * Serializable comment on a topic with its author, timestamps, status, liked flag and like and
 * reply counts.
 */
package com.nornedex.comics.pojo;

import java.io.Serializable;

public class Comment implements Serializable {

    public String id;

    public String topicId;

    public String comment;

    public long createdTime;

    public long updatedTime;

    public int status;

    public User author;

    public boolean liked;

    public int likeCount;

    public int replyCount;
}
