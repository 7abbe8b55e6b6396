/*
 * Gson model of a rebate activity that is also Parcelable. The Parcel constructor and
 * writeToParcel handle the same ten values in the same order, and CREATOR rebuilds instances
 * through that constructor. stripHtmlContent is transient, so Gson neither fills nor writes it. It
 * is still parcelled, however, so a value set through setStripHtmlContent survives a trip through
 * a Parcel.
 */
package com.teltario.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 返利活动配置，content 是HTML
 */
public class RebateConfig implements Parcelable {
    @SerializedName("_id")
    private String id;
    private String name;
    private String content;
    private String desc;
    private String status;
    private String type;
    @SerializedName("pay_time")
    private String payTime;
    @SerializedName("pay_minute_time")
    private String payMinuteTime;
    @SerializedName("min_recharge")
    private float minRecharge;
    /**
     * 本地字段：去掉HTML标签后的content，用于列表展示
     */
    private transient String stripHtmlContent;

    /**
     * Reads eight strings, then the float, then stripHtmlContent, exactly as writeToParcel writes
     * them. Parcel stores no names, so a new field must go at the same position in both methods,
     * or every later value is assigned to the wrong field.
     */
    protected RebateConfig(Parcel in) {
        id = in.readString();
        name = in.readString();
        content = in.readString();
        desc = in.readString();
        status = in.readString();
        type = in.readString();
        payTime = in.readString();
        payMinuteTime = in.readString();
        minRecharge = in.readFloat();
        stripHtmlContent = in.readString();
    }

    public static final Creator<RebateConfig> CREATOR = new Creator<RebateConfig>() {
        @Override
        public RebateConfig createFromParcel(Parcel in) {
            return new RebateConfig(in);
        }

        @Override
        public RebateConfig[] newArray(int size) {
            return new RebateConfig[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(content);
        dest.writeString(desc);
        dest.writeString(status);
        dest.writeString(type);
        dest.writeString(payTime);
        dest.writeString(payMinuteTime);
        dest.writeFloat(minRecharge);
        dest.writeString(stripHtmlContent);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getDesc() {
        return desc;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getPayMinuteTime() {
        return payMinuteTime;
    }

    public float getMinRecharge() {
        return minRecharge;
    }

    public String getStripHtmlContent() {
        return stripHtmlContent;
    }

    public void setStripHtmlContent(String stripHtmlContent) {
        this.stripHtmlContent = stripHtmlContent;
    }
}
