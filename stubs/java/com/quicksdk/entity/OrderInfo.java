// Stand-in for the QuickSDK framework (the host): only what the channel adapters call.
package com.quicksdk.entity;

public class OrderInfo {
    private String mCpOrderID;
    private String mGoodsID;
    private String mGoodsName;
    private int mCount;
    private String mExtrasParams;

    public String getCpOrderID() {
        return mCpOrderID;
    }

    public String getGoodsID() {
        return mGoodsID;
    }

    public String getGoodsName() {
        return mGoodsName;
    }

    public int getCount() {
        return mCount;
    }

    public String getExtrasParams() {
        return mExtrasParams;
    }
}
