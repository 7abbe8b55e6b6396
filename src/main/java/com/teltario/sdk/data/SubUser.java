/*
 * Bundles the list of sub-accounts and their settings, which Gson fills from sub_users and
 * sub_user_settings, and passes them between Android components as a Parcelable. The Parcel
 * constructor reads the fields in the order writeToParcel writes them, list first and then
 * settings, and that order must stay matched on both sides.
 */
package com.teltario.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SubUser implements Parcelable {
    @SerializedName("sub_users")
    private ArrayList<SubUserInfo> subUsers;
    @SerializedName("sub_user_settings")
    private SubUserSettings subUserSettings;

    protected SubUser(Parcel in) {
        // createTypedArrayList returns null when writeTypedList was given a null list, so a
        // missing list survives the round trip as null.
        subUsers = in.createTypedArrayList(SubUserInfo.CREATOR);
        subUserSettings = in.readParcelable(SubUserSettings.class.getClassLoader());
    }

    public static final Creator<SubUser> CREATOR = new Creator<SubUser>() {
        @Override
        public SubUser createFromParcel(Parcel in) {
            return new SubUser(in);
        }

        @Override
        public SubUser[] newArray(int size) {
            return new SubUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(subUsers);
        dest.writeParcelable(subUserSettings, flags);
    }

    public ArrayList<SubUserInfo> getSubUsers() {
        return subUsers;
    }

    public void setSubUsers(ArrayList<SubUserInfo> subUsers) {
        this.subUsers = subUsers;
    }

    public SubUserSettings getSubUserSettings() {
        return subUserSettings;
    }

    public void setSubUserSettings(SubUserSettings subUserSettings) {
        this.subUserSettings = subUserSettings;
    }
}
