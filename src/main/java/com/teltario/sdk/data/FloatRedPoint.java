/*
 * Gson fills this class from JSON: the two annotated fields read red_point and red_point_content,
 * while link and type bind under their own names. The four string constants are not read anywhere
 * in the class, so nothing here checks type or content against them.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * 悬浮球红点信息
 */

public class FloatRedPoint {

    /*
    有代金券可领
     */
    public static final String RED_POINT_VOUCHER = "有代金券可领";

    /*
   有返利可申请
    */
    public static final String RED_POINT_REBATE = "有返利可申请";

    /**
     * 有礼包可领
     */
    public static final String RED_POINT_LIBAO = "有礼包可领";

    /**
     * 修改密码
     */
    public static final String RED_POINT_PASSWORD = "修改密码";

    /**
     * A missing red_point key leaves this false.
     */
    @SerializedName("red_point")
    private boolean redPoint;
    @SerializedName("red_point_content")
    private String redPointContent;
    /**
     * Nested Link parsed from a JSON object; null when the key is absent.
     */
    private Link link;
    private String type;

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

    public Link getLink() {
        return link;
    }

    public void setLink(Link link) {
        this.link = link;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
