/*
 * Describes one sub-account by id, name, status and metadata, readable from JSON through Gson and
 * movable through a Parcel. writeToParcel and the Parcel constructor must handle the four strings
 * and then operateTime in the same order.
 */
package com.teltario.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SubUserInfo implements Parcelable {
    @SerializedName("sub_user_id")
    private String subId;
    @SerializedName("name")
    private String subName;
    @SerializedName("status")
    private String status;
    @SerializedName("metadata")
    private String meta;
    /**
     * operateTime has no JSON key annotation and the public constructor does not set it. It stays
     * null until setOperateTime is called or Gson finds an operateTime key.
     */
    private Long operateTime;

    public SubUserInfo(String subId, String subName, String status, String meta) {
        this.subId = subId;
        this.subName = subName;
        this.status = status;
        this.meta = meta;
    }

    protected SubUserInfo(Parcel in) {
        subId = in.readString();
        subName = in.readString();
        status = in.readString();
        meta = in.readString();
        // A leading byte marks whether operateTime was present: 0 means null, and any other value
        // means a long follows.
        if (in.readByte() == 0) {
            operateTime = null;
        } else {
            operateTime = in.readLong();
        }
    }

    public static final Creator<SubUserInfo> CREATOR = new Creator<SubUserInfo>() {
        @Override
        public SubUserInfo createFromParcel(Parcel in) {
            return new SubUserInfo(in);
        }

        @Override
        public SubUserInfo[] newArray(int size) {
            return new SubUserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subId);
        dest.writeString(subName);
        dest.writeString(status);
        dest.writeString(meta);
        // A null boxed Long cannot be written as a long, so a 0 byte stands for null and a 1 byte
        // comes before the value; for example, 500 is written as 1 and then 500.
        if (operateTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(operateTime);
        }
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public Long getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(Long operateTime) {
        this.operateTime = operateTime;
    }

    /**
     * Joins the four strings with no separator, so "7", "Bob", "on", "x" gives "7Bobonx". A null
     * field appears as "null", and operateTime is left out.
     */
    @Override
    public String toString() {
        return subId + subName + status + meta;
    }
}
