/*
 * Describes a navigation target as Gson reads it from JSON: a link type, a link string, a scheme,
 * an app-side link and an optional name. The constants name href_type values and href_scheme
 * values, but no code here checks the fields against them, so whatever string the server sends is
 * stored unchanged. HomeRecommend extends this class, and FloatRedPoint holds one as a field.
 */
package com.teltario.sdk.data;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class Link {
    //href_type
    /*
     * 链接
     * */
    public static final String SDK_HREF_TYPE_URL = "url";
    /*
     * 游戏福利
     * */
    public static final String SDK_LINK_GAME_WELFARE = "game_welfare";
    /*
     * 游戏回收
     * */
    public static final String SDK_LINK_RECYCLE = "recycle_account";

    /*
     * 文章详情
     * */
    public static final String SDK_LINK_ARTICLE = "article_page";

    //href_scheme
    public static final String HREF_SCHEME_SDK = "sdk";
    public static final String HREF_SCHEME_APP = "app";
    public static final String HREF_SCHEME_EXTERNAL = "external";
    /**
     * The values this class names for this key are url, game_welfare, recycle_account and
     * article_page.
     */
    @SerializedName("href_type")
    private String hrefType;
    @SerializedName("href_link")
    private String hrefLink;
    @SerializedName("href_scheme")
    private String hrefScheme;
    @SerializedName("href_app_link")
    private String hrefAppLink;
    /**
     * Only this field is marked Nullable, yet Gson leaves any of the five fields null when its key
     * is missing.
     */
    @SerializedName("href_name")
    @Nullable
    private String hrefName;

    public String getHrefType() {
        return hrefType;
    }

    public void setHrefType(String hrefType) {
        this.hrefType = hrefType;
    }

    public String getHrefLink() {
        return hrefLink;
    }

    public void setHrefLink(String hrefLink) {
        this.hrefLink = hrefLink;
    }

    public String getHrefScheme() {
        return hrefScheme;
    }

    public void setHrefScheme(String hrefScheme) {
        this.hrefScheme = hrefScheme;
    }

    public String getHrefAppLink() {
        return hrefAppLink;
    }

    public void setHrefAppLink(String hrefAppLink) {
        this.hrefAppLink = hrefAppLink;
    }

    @Nullable
    public String getHrefName() {
        return hrefName;
    }

    public void setHrefName(@Nullable String hrefName) {
        this.hrefName = hrefName;
    }
}
