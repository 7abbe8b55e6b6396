/*
 * Read-only Gson model holding only the name of a game a voucher can be used in.
 */
package com.teltario.sdk.data;

/**
 * 代金券可用的（玩过的）游戏
 */
public class VoucherPlayedGame {
    private String name;

    public String getName() {
        return name;
    }
}
