/*
 * Read-only Gson model of one recharge record. Every JSON key is snake_case and mapped through
 * SerializedName, except status and amount, which match their field names. All money values are
 * floats, so sums or comparisons of amount, realPay and the discount fields include float
 * rounding.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * 充值记录，create_time 单位为秒
 */
public class OrdersRecord {
    @SerializedName("order_id")
    private String orderId;
    private String status;
    @SerializedName("server_name")
    private String serverName;
    @SerializedName("sub_user_number")
    private String subUserNumber;
    @SerializedName("pay_name")
    private String payName;
    /**
     * Seconds per the class note; stored as a long, unlike the int time in TradingAccount.
     */
    @SerializedName("create_time")
    private long createTime;
    /**
     * A float holds values such as 0.1 only approximately, so format amounts with a fixed number
     * of decimals before display.
     */
    private float amount;
    @SerializedName("real_pay")
    private float realPay;
    @SerializedName("order_discount")
    private float orderDiscount;
    @SerializedName("discount_money")
    private float discountMoney;
    @SerializedName("discount_coin")
    private float discountCoin;
    @SerializedName("discount_score")
    private float discountScore;

    public String getOrderId() {
        return orderId;
    }

    public String getStatus() {
        return status;
    }

    public String getServerName() {
        return serverName;
    }

    public String getSubUserNumber() {
        return subUserNumber;
    }

    public String getPayName() {
        return payName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public float getAmount() {
        return amount;
    }

    public float getRealPay() {
        return realPay;
    }

    public float getOrderDiscount() {
        return orderDiscount;
    }

    public float getDiscountMoney() {
        return discountMoney;
    }

    public float getDiscountCoin() {
        return discountCoin;
    }

    public float getDiscountScore() {
        return discountScore;
    }
}
