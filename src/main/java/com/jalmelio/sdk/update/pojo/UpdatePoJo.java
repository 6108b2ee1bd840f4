/*
 * Plain mutable holder for an update result: a numeric code, a message and a DataPoJo payload, all
 * public fields.
 */
package com.jalmelio.sdk.update.pojo;

public class UpdatePoJo {

    public int code;
    public String message;
    public DataPoJo data;
}
