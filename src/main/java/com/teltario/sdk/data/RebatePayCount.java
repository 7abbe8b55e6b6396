/*
 * Gson model reading pay_count and min_recharge into float fields; a missing key leaves its value
 * at 0, and no rounding or range check is applied.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

public class RebatePayCount {

    @SerializedName("pay_count")
    private float payCount;
    /*最低充值*/
    @SerializedName("min_recharge")
    private float minRecharge;

    public float getPayCount() {
        return payCount;
    }

    public void setPayCount(float payCount) {
        this.payCount = payCount;
    }

    public float getMinRecharge() {
        return minRecharge;
    }

    public void setMinRecharge(float minRecharge) {
        this.minRecharge = minRecharge;
    }
}
