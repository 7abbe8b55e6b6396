/*
 * Holds the user's profile as parsed by Gson and makes it Parcelable, together with its two nested
 * objects, the money-saving card and the member record. The Parcel constructor and writeToParcel
 * handle twelve values in one fixed order. The boolean travels as a byte, and each nested object
 * is read and written through its own CREATOR. Because the server may return only some fields, any
 * String or nested field can be null after parsing, while the numeric fields fall back to 0 and
 * setPassword to false.
 */
package com.teltario.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 用户信息，接口可用 fields 参数只返回部分字段
 */
public class UserInfo implements Parcelable {
    @SerializedName("username")
    private String userName;
    private String nickname;
    @SerializedName("icon")
    private String userIcon;
    private String mobile;
    @SerializedName("set_password")
    private boolean setPassword;
    /**
     * 实名状态："success" 已认证，"processing" 认证中
     */
    @SerializedName("id_status")
    private String idStatus;
    @SerializedName("id_card")
    private String idCard;
    @SerializedName("real_name")
    private String realName;
    /**
     * Coin and score are ints, so Gson fails to parse a fractional JSON number into them.
     */
    private int coin;
    private int score;
    @SerializedName("save_money_card")
    private SaveMoneyCard saveMoneyCard;
    @SerializedName("zhiyue_member")
    private ZhiyueMember zhiyueMember;

    /**
     * Mirrors writeToParcel step by step. Parcel keeps no field names, so reading out of order
     * would assign every later value to the wrong field.
     */
    protected UserInfo(Parcel in) {
        userName = in.readString();
        nickname = in.readString();
        userIcon = in.readString();
        mobile = in.readString();
        // Stored as a single byte: 1 for true, 0 for false. Any non-zero byte reads back as true.
        setPassword = in.readByte() != 0;
        idStatus = in.readString();
        idCard = in.readString();
        realName = in.readString();
        coin = in.readInt();
        score = in.readInt();
        // Passing the nested class's loader lets readParcelable find its CREATOR. A null written
        // by writeParcelable reads back as null, so a missing card or member record survives the
        // round trip.
        saveMoneyCard = in.readParcelable(SaveMoneyCard.class.getClassLoader());
        zhiyueMember = in.readParcelable(ZhiyueMember.class.getClassLoader());
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeString(nickname);
        dest.writeString(userIcon);
        dest.writeString(mobile);
        // The write side of the byte encoding read back in the constructor.
        dest.writeByte((byte) (setPassword ? 1 : 0));
        dest.writeString(idStatus);
        dest.writeString(idCard);
        dest.writeString(realName);
        dest.writeInt(coin);
        dest.writeInt(score);
        // The caller's flags are passed on, so the nested objects are written in the same context
        // as this object.
        dest.writeParcelable(saveMoneyCard, flags);
        dest.writeParcelable(zhiyueMember, flags);
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getMobile() {
        return mobile;
    }

    public boolean isSetPassword() {
        return setPassword;
    }

    public String getIdStatus() {
        return idStatus;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getRealName() {
        return realName;
    }

    public int getCoin() {
        return coin;
    }

    public int getScore() {
        return score;
    }

    public SaveMoneyCard getSaveMoneyCard() {
        return saveMoneyCard;
    }

    public ZhiyueMember getZhiyueMember() {
        return zhiyueMember;
    }

    /**
     * 省钱卡，end_time 为到期时间（秒）
     */
    public static class SaveMoneyCard implements Parcelable {
        /**
         * The card parcels only this long, written with writeLong and read back with readLong in
         * its constructor.
         */
        @SerializedName("end_time")
        private long endTime;

        protected SaveMoneyCard(Parcel in) {
            endTime = in.readLong();
        }

        public static final Creator<SaveMoneyCard> CREATOR = new Creator<SaveMoneyCard>() {
            @Override
            public SaveMoneyCard createFromParcel(Parcel in) {
                return new SaveMoneyCard(in);
            }

            @Override
            public SaveMoneyCard[] newArray(int size) {
                return new SaveMoneyCard[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(endTime);
        }

        public long getEndTime() {
            return endTime;
        }
    }

    /**
     * 指悦会员，level 为 0 表示不是会员
     */
    public static class ZhiyueMember implements Parcelable {
        /**
         * The only parcelled value of the member record. Per the class note, 0 means the user is
         * not a member.
         */
        private int level;

        protected ZhiyueMember(Parcel in) {
            level = in.readInt();
        }

        public static final Creator<ZhiyueMember> CREATOR = new Creator<ZhiyueMember>() {
            @Override
            public ZhiyueMember createFromParcel(Parcel in) {
                return new ZhiyueMember(in);
            }

            @Override
            public ZhiyueMember[] newArray(int size) {
                return new ZhiyueMember[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(level);
        }

        public int getLevel() {
            return level;
        }
    }
}
