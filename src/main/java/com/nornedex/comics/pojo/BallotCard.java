/*
 * Serializable voting card with left and right titles and images, a total and a left vote count,
 * author, status, timestamps, comment count and a liked flag.
 */
package com.nornedex.comics.pojo;

import java.io.Serializable;

public class BallotCard implements Serializable {

    public int type;

    public String title;

    public String position;

    public long updatedTime;

    public User author;

    public long createdTime;

    public int group;

    public int status;

    public int votesNum;

    public String ltitle;

    public String rtitle;

    public String leftImageUrl;

    public String btitle;

    public String rightImageUrl;

    public int leftVoteNum;

    public long adminCreatedTime;

    public int commentsNum;

    public boolean liked;

    public String id;

    /**
     * Only type 1 counts as single-picture; every other value returns false.
     */
    public boolean isSinglePicCard() {
        return type == 1;
    }

}
