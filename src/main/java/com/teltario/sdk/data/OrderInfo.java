/*
 * Pairs an order id with its amount, both strings set once in the constructor and then only
 * readable through getters.
 */
package com.teltario.sdk.data;

/**
 * 订单信息
 */
@KeepClass
public class OrderInfo {

    private String orderId;
    private String orderAmount;

    public OrderInfo(String orderId, String orderAmount) {
        this.orderId = orderId;
        this.orderAmount = orderAmount;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderAmount() {
        return orderAmount;
    }
}
