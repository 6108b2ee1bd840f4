/*
 * Gson-mapped product entry: a display name, plus an icon URL read from the JSON key "url".
 */
package com.jalmelio.account.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 产品
 */
public class Product implements Serializable {

    @SerializedName("name")
    public String name;

    @SerializedName("url")
    public String iconUrl;
}
