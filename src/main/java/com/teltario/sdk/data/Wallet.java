/*
 * Mutable holder whose four int counts start at 0 and change only through setters. The setters
 * accept any value, including negatives, without checks.
 */
package com.teltario.sdk.data;

/**
 * 钱包页的本地汇总：平台币、积分、可用代金券数、礼包数
 */
public class Wallet {
    private int coin;
    private int score;
    private int voucher;
    private int libao;

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getVoucher() {
        return voucher;
    }

    public void setVoucher(int voucher) {
        this.voucher = voucher;
    }

    public int getLibao() {
        return libao;
    }

    public void setLibao(int libao) {
        this.libao = libao;
    }
}
