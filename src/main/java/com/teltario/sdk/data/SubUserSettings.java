/*
 * Holds startup options for sub-accounts and the last sub-account used, mapped from JSON by Gson
 * and carried through a Parcel. The nested lastSubUser is written and read as its own Parcelable,
 * so its wire format depends on SubUserInfo's writeToParcel.
 */
package com.teltario.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SubUserSettings implements Parcelable {
    @SerializedName("startup_status")
    private String startupStatus;
    @SerializedName("cancel_auto_login")
    private boolean cancelAutoLogin;
    @SerializedName("last_sub_user")
    private SubUserInfo lastSubUser;

    protected SubUserSettings(Parcel in) {
        startupStatus = in.readString();
        // The flag travels as a byte: writeToParcel stores 1 or 0, and any non-zero byte reads
        // back as true.
        cancelAutoLogin = in.readByte() != 0;
        // The SubUserInfo class loader lets the Parcel find that class's CREATOR. A null
        // lastSubUser written by writeParcelable reads back as null.
        lastSubUser = in.readParcelable(SubUserInfo.class.getClassLoader());
    }

    public static final Creator<SubUserSettings> CREATOR = new Creator<SubUserSettings>() {
        @Override
        public SubUserSettings createFromParcel(Parcel in) {
            return new SubUserSettings(in);
        }

        @Override
        public SubUserSettings[] newArray(int size) {
            return new SubUserSettings[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(startupStatus);
        dest.writeByte((byte) (cancelAutoLogin ? 1 : 0));
        dest.writeParcelable(lastSubUser, flags);
    }

    public String getStartupStatus() {
        return startupStatus;
    }

    public void setStartupStatus(String startupStatus) {
        this.startupStatus = startupStatus;
    }

    public boolean isCancelAutoLogin() {
        return cancelAutoLogin;
    }

    public void setCancelAutoLogin(boolean cancelAutoLogin) {
        this.cancelAutoLogin = cancelAutoLogin;
    }

    public SubUserInfo getLastSubUser() {
        return lastSubUser;
    }

    public void setLastSubUser(SubUserInfo lastSubUser) {
        this.lastSubUser = lastSubUser;
    }
}
