/*
 * Describes a voucher with its money amounts, validity times, usage limits and owner, read from
 * JSON by Gson and passed between Android components as a Parcelable. Gson can fill any field, but
 * writeToParcel and the Parcel constructor carry only thirteen of the twenty-four fields, in one
 * fixed order that both sides must share. Fields outside that set, such as endTime, totalAmount
 * and markTime, come back from a Parcel at their defaults of 0, false or null. Two fields accept
 * an alternate JSON key, so either spelling from the server fills them.
 */
package com.teltario.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Voucher implements Parcelable {
    @SerializedName("_id")
    private String id;
    /**
     * When reading, Gson fills this field from either voucher_name or name; when writing JSON, it
     * uses voucher_name.
     */
    @SerializedName(alternate = "name", value = "voucher_name")
    private String name;
    /**
     * The money amounts are floats, so values such as 0.1 are held only approximately, and sums
     * can drift in the last digits.
     */
    @SerializedName("discount_money")
    private float discountMoney;
    @SerializedName("usage_money")
    private float usageMoney;
    /**
     * effective_time, expiry_time and invalid_time are kept as longs as delivered; the class does
     * no unit conversion or comparison among them.
     */
    @SerializedName("effective_time")
    private long effectiveTime;
    @SerializedName("expiry_time")
    private long expiryTime;
    @SerializedName("invalid_time")
    private long invalidTime;
    /**
     * status, range and type have no annotation, so Gson matches them to keys of the same name.
     */
    private String status;
    private String range;
    @SerializedName("can_use")
    private boolean canUse;
    private String type;
    @SerializedName("total_login_day")
    private int totalLoginDay;
    @SerializedName("recharge_money")
    private float rechargeMoney;
    @SerializedName("can_use_count")
    private int canUseCount;
    @SerializedName("effective_type")
    private String effectiveType;
    @SerializedName("end_time")
    private long endTime;
    @SerializedName("effective_day")
    private String effectiveDay;
    @SerializedName("current_amount")
    private float currentAmount;
    @SerializedName("total_amount")
    private float totalAmount;
    /**
     * markTime has no JSON key annotation and is not parceled. It is set through setMarkTime or by
     * a markTime key in the JSON.
     */
    private boolean markTime;
    /**
     * When reading, this field is filled from sub_user_name or sub_user_note; when writing JSON,
     * it goes out as sub_user_name.
     */
    @SerializedName(alternate = "sub_user_note", value = "sub_user_name")
    private String subUserName;
    @SerializedName("voucher_count")
    private int voucherCount;
    @SerializedName("user_count")
    private int userCount;
    @SerializedName("voucher_id")
    private String voucherId;

    /**
     * Reads back the thirteen parceled fields in exactly the order writeToParcel wrote them.
     * Reordering either side without the other shifts every later value into the wrong field, for
     * example reading a float where a long was written.
     */
    protected Voucher(Parcel in) {
        id = in.readString();
        name = in.readString();
        discountMoney = in.readFloat();
        usageMoney = in.readFloat();
        effectiveTime = in.readLong();
        expiryTime = in.readLong();
        status = in.readString();
        range = in.readString();
        // canUse travels as a byte, 1 for true and 0 for false, and any non-zero byte reads back
        // as true.
        canUse = in.readByte() != 0;
        type = in.readString();
        canUseCount = in.readInt();
        subUserName = in.readString();
        voucherId = in.readString();
    }

    public static final Creator<Voucher> CREATOR = new Creator<Voucher>() {
        @Override
        public Voucher createFromParcel(Parcel in) {
            return new Voucher(in);
        }

        @Override
        public Voucher[] newArray(int size) {
            return new Voucher[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the fields listed here. invalidTime, totalLoginDay, rechargeMoney,
     * effectiveType, endTime, effectiveDay, currentAmount, totalAmount, markTime, voucherCount and
     * userCount are not written, so a copy rebuilt from the Parcel has them at default values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeFloat(discountMoney);
        dest.writeFloat(usageMoney);
        dest.writeLong(effectiveTime);
        dest.writeLong(expiryTime);
        dest.writeString(status);
        dest.writeString(range);
        dest.writeByte((byte) (canUse ? 1 : 0));
        dest.writeString(type);
        dest.writeInt(canUseCount);
        dest.writeString(subUserName);
        dest.writeString(voucherId);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getDiscountMoney() {
        return discountMoney;
    }

    public void setDiscountMoney(float discountMoney) {
        this.discountMoney = discountMoney;
    }

    public float getUsageMoney() {
        return usageMoney;
    }

    public void setUsageMoney(float usageMoney) {
        this.usageMoney = usageMoney;
    }

    public long getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(long effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public boolean isCanUse() {
        return canUse;
    }

    public void setCanUse(boolean canUse) {
        this.canUse = canUse;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTotalLoginDay() {
        return totalLoginDay;
    }

    public void setTotalLoginDay(int totalLoginDay) {
        this.totalLoginDay = totalLoginDay;
    }

    public float getRechargeMoney() {
        return rechargeMoney;
    }

    public void setRechargeMoney(float rechargeMoney) {
        this.rechargeMoney = rechargeMoney;
    }

    public int getCanUseCount() {
        return canUseCount;
    }

    public void setCanUseCount(int canUseCount) {
        this.canUseCount = canUseCount;
    }

    public String getEffectiveType() {
        return effectiveType;
    }

    public void setEffectiveType(String effectiveType) {
        this.effectiveType = effectiveType;
    }

    public long getInvalidTime() {
        return invalidTime;
    }

    public void setInvalidTime(long invalidTime) {
        this.invalidTime = invalidTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getEffectiveDay() {
        return effectiveDay;
    }

    public void setEffectiveDay(String effectiveDay) {
        this.effectiveDay = effectiveDay;
    }

    public float getCurrentAmount() {
        return currentAmount;
    }

    public void setCurrentAmount(float currentAmount) {
        this.currentAmount = currentAmount;
    }

    public float getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(float totalAmount) {
        this.totalAmount = totalAmount;
    }

    public boolean isMarkTime() {
        return markTime;
    }

    public void setMarkTime(boolean markTime) {
        this.markTime = markTime;
    }

    public String getSubUserName() {
        return subUserName;
    }

    public void setSubUserName(String subUserName) {
        this.subUserName = subUserName;
    }

    public int getVoucherCount() {
        return voucherCount;
    }

    public void setVoucherCount(int voucherCount) {
        this.voucherCount = voucherCount;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public String getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }
}
