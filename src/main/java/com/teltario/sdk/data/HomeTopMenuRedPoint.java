/*
 * Holds two int counts and four boolean flags that Gson fills from JSON and that Android moves
 * between components as a Parcelable. Gson uses the SerializedName keys, while a Parcel round trip
 * runs through writeToParcel and the protected constructor that CREATOR calls. The field names and
 * JSON keys for the counts and the first two flags are crossed, so read the annotations, not the
 * names, when matching server data.
 */
package com.teltario.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HomeTopMenuRedPoint implements Parcelable {

    /**
     * This field named message reads the JSON key notifications, so getMessage returns that value.
     */
    @SerializedName("notifications")
    private int message;
    /**
     * Likewise notifications reads the JSON key message, so getNotifications returns that value.
     */
    @SerializedName("message")
    private int notifications;
    /**
     * Same crossing for the flags: hasMessage reads has_notifications, and hasNotifications reads
     * has_message.
     */
    @SerializedName("has_notifications")
    private boolean hasMessage;
    @SerializedName("has_message")
    private boolean hasNotifications;
    /**
     * 指悦提示
     */
    @SerializedName("zhiyue_member_status")
    private boolean hasZhiyueHint;

    /**
     * 密码提示状态
     */
    @SerializedName("password_status")
    private boolean showPasswordHint;

    /**
     * Reads must follow writeToParcel exactly: two ints, then four bytes in the same order. Any
     * mismatch shifts every later value.
     */
    protected HomeTopMenuRedPoint(Parcel in) {
        message = in.readInt();
        notifications = in.readInt();
        hasMessage = in.readByte() != 0;
        hasNotifications = in.readByte() != 0;
        showPasswordHint = in.readByte() != 0;
        hasZhiyueHint = in.readByte() != 0;
    }

    /**
     * Android requires this static CREATOR to rebuild instances; createFromParcel simply delegates
     * to the reading constructor.
     */
    public static final Creator<HomeTopMenuRedPoint> CREATOR = new Creator<HomeTopMenuRedPoint>() {
        @Override
        public HomeTopMenuRedPoint createFromParcel(Parcel in) {
            return new HomeTopMenuRedPoint(in);
        }

        @Override
        public HomeTopMenuRedPoint[] newArray(int size) {
            return new HomeTopMenuRedPoint[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The reader depends on this write order; showPasswordHint goes out before hasZhiyueHint,
        // the reverse of their declaration order.
        dest.writeInt(message);
        dest.writeInt(notifications);
        // Each boolean takes one byte, 1 for true and 0 for false; the reader treats any nonzero
        // byte as true.
        dest.writeByte((byte) (hasMessage ? 1 : 0));
        dest.writeByte((byte) (hasNotifications ? 1 : 0));
        dest.writeByte((byte) (showPasswordHint ? 1 : 0));
        dest.writeByte((byte) (hasZhiyueHint ? 1 : 0));
    }

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public int getNotifications() {
        return notifications;
    }

    public void setNotifications(int notifications) {
        this.notifications = notifications;
    }

    public boolean isHasMessage() {
        return hasMessage;
    }

    public void setHasMessage(boolean hasMessage) {
        this.hasMessage = hasMessage;
    }

    public boolean isHasNotifications() {
        return hasNotifications;
    }

    public void setHasNotifications(boolean hasNotifications) {
        this.hasNotifications = hasNotifications;
    }

    public boolean isHasZhiyueHint() {
        return hasZhiyueHint;
    }

    public void setHasZhiyueHint(boolean hasZhiyueHint) {
        this.hasZhiyueHint = hasZhiyueHint;
    }

    public boolean isShowPasswordHint() {
        return showPasswordHint;
    }

    public void setShowPasswordHint(boolean showPasswordHint) {
        this.showPasswordHint = showPasswordHint;
    }
}
