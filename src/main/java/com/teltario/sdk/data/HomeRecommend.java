/*
 * Gson model for one recommended entry that carries display data (title, icon, sub_title,
 * red-point flag and text) together with a navigation target inherited from Link. The three title
 * constants are not compared anywhere in this class.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Gson also fills superclass fields, so the href_* keys in the same JSON object land in the
 * inherited Link fields.
 */
public class HomeRecommend extends Link {

    /**
     * 礼券中心
     */
    public static final String HOME_RECOMMEND_WELFARE_TITLE = "礼券中心";

    /**
     * 省钱卡
     */
    public static final String HOME_RECOMMEND_SAVE_MONEY_TITLE = "省钱卡";

    /**
     * 指悦会员
     */
    public static final String HOME_RECOMMEND_ZHIYUE_NUMBER_TITLE = "指悦会员";

    private String title;
    private String icon;

    @SerializedName("red_point")
    private boolean redPoint;
    @SerializedName("red_point_content")
    private String redPointContent;
    /**
     * Only title and icon bind by field name; this and the two red-point fields use snake_case
     * keys.
     */
    @SerializedName("sub_title")
    private String subTitle;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isRedPoint() {
        return redPoint;
    }

    public void setRedPoint(boolean redPoint) {
        this.redPoint = redPoint;
    }

    public String getRedPointContent() {
        return redPointContent;
    }

    public void setRedPointContent(String redPointContent) {
        this.redPointContent = redPointContent;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
}
