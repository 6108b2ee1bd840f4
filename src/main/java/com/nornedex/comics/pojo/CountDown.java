/*
 * Serializable holder of cover, color and text strings plus a utime long.
 */
package com.nornedex.comics.pojo;

import java.io.Serializable;

public class CountDown implements Serializable{

    public String cover ;
    public String color ;
    public String text ;
    public long utime ;


}
