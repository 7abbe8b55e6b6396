/*
 * Banner item holding only an image value.
 */
package com.teltario.sdk.data;

/**
 * 首页横幅，只缓存图片
 */
public class HomeBanner {
    private String image;

    public String getImage() {
        return image;
    }
}
