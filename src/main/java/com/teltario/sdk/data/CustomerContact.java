package com.teltario.sdk.data;

/**
 * 客服联系方式，href_type 为 "qq" 时 href_link 是QQ号
 */
public class CustomerContact extends Link {
    private String name;
    private String content;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
