/*
 * Read-only Gson model of a recharge order that can claim a rebate. show_time is kept as the
 * server's string and is never parsed into a time.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * 可申请返利的充值订单
 */
public class RebateServerOrder {
    private float amount;
    @SerializedName("show_time")
    private String showTime;

    public float getAmount() {
        return amount;
    }

    public String getShowTime() {
        return showTime;
    }
}
