/*
 * Gson-mapped wrapper that turns the "list" array into a list of Product entries.
 */
package com.jalmelio.account.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 产品列表
 */
public class ProductList implements Serializable {

    @SerializedName("list")
    public List<Product> products;
}
