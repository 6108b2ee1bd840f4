/*
 * Serializable pair of an int uid and a login string.
 */
package com.nornedex.comics.pojo;

import java.io.Serializable;

public class TokenAuthentic implements Serializable{
    public int uid;
    public String login;
}
