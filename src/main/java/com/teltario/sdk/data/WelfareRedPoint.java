/*
 * Holds three flags, voucher, libao and rebate, each false until set, with a getter and setter for
 * each; the class has no logic of its own.
 */
package com.teltario.sdk.data;

public class WelfareRedPoint {
    private boolean voucher;
    private boolean libao;
    private boolean rebate;

    public boolean isVoucher() {
        return voucher;
    }

    public void setVoucher(boolean voucher) {
        this.voucher = voucher;
    }

    public boolean isLibao() {
        return libao;
    }

    public void setLibao(boolean libao) {
        this.libao = libao;
    }

    public boolean isRebate() {
        return rebate;
    }

    public void setRebate(boolean rebate) {
        this.rebate = rebate;
    }
}
