/*
 * Serializable pairing of comment text with the User who wrote it.
 */
package com.nornedex.comics.pojo;

import java.io.Serializable;

public class HotComment implements Serializable {

    public User user;
    public String comment;

}
