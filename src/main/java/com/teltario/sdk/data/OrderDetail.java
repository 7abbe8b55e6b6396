package com.teltario.sdk.data;

/**
 * 订单详情接口的返回类型，SDK内暂未读取其字段
 */
public class OrderDetail {
}
