/*
 * Text describing how gift packages are redeemed.
 */
package com.teltario.sdk.data;

/**
 * 礼包兑换方式说明
 */
public class LibaoTemplate {
    private String content;

    public String getContent() {
        return content;
    }
}
