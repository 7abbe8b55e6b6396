/*
 * Read-only Gson model of a listed small-account item. pay_amount maps onto payAmount, and time is
 * an int holding seconds.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 交易中的小号商品，time 为上架时间（秒）
 */
public class TradingAccount {
    @SerializedName("_id")
    private String id;
    private String title;
    /**
     * Starts as an empty list, so when the key is absent from the JSON, getImages returns an empty
     * list, not null.
     */
    private List<String> images = new ArrayList<>();
    @SerializedName("pay_amount")
    private float payAmount;
    private float price;
    private int time;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getImages() {
        return images;
    }

    public float getPayAmount() {
        return payAmount;
    }

    public float getPrice() {
        return price;
    }

    public int getTime() {
        return time;
    }
}
