/*
 * Gson model of a payment check: can_pay maps to canPay, minor_protect to the int minorProtect,
 * and reason binds by name; missing keys leave false, 0 and null respectively.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

public class PayCheck {

    @SerializedName("can_pay")
    private boolean canPay;
    @SerializedName("minor_protect")
    private int minorProtect;
    private String reason;

    public boolean isCanPay() {
        return canPay;
    }

    public void setCanPay(boolean canPay) {
        this.canPay = canPay;
    }

    public int getMinorProtect() {
        return minorProtect;
    }

    public void setMinorProtect(int minorProtect) {
        this.minorProtect = minorProtect;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
