/*
 * Customer service question and answer that can be passed through Parcel, for example between
 * screens. The parcel constructor and writeToParcel must keep the same field order: title,
 * content, type.
 */
package com.teltario.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 客服问答，type 为 "account"、"activity"、"recharge" 或 "game"
 */
public class Customer implements Parcelable {
    private String title;
    private String content;
    private String type;

    /**
     * Reads in the same order writeToParcel writes; changing either order alone swaps the fields.
     */
    protected Customer(Parcel in) {
        title = in.readString();
        content = in.readString();
        type = in.readString();
    }

    /**
     * Required by Parcelable so the framework can rebuild objects and arrays from a Parcel.
     */
    public static final Creator<Customer> CREATOR = new Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel in) {
            return new Customer(in);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };

    @Override
    public int describeContents() {
        // No special contents such as file descriptors are included.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(type);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }
}
