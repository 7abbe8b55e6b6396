// Stand-in for the QuickSDK framework (the host): what the channel adapters read and the game sets.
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

    public void setCpOrderID(String value) {
        mCpOrderID = value;
    }

    public void setGoodsID(String value) {
        mGoodsID = value;
    }

    public void setGoodsName(String value) {
        mGoodsName = value;
    }

    public void setCount(int value) {
        mCount = value;
    }

    public void setExtrasParams(String value) {
        mExtrasParams = value;
    }
}
