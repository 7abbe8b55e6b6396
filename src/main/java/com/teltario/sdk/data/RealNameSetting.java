/*
 * Gson model of real-name settings: five text fields, a game type and a user-agreement flag, each
 * read from its snake_case key. Values such as real_name_set and certificate_before_pay stay as
 * raw strings; no code here parses them. isWelfareGame is the only derived value.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

public class RealNameSetting {

    @SerializedName("real_name_set")
    private String realNameSet;
    @SerializedName("real_name_policy")
    private String realNamePolicy;
    @SerializedName("certificate_before_pay")
    private String certificateBeforePay;
    @SerializedName("real_name_popup_content")
    private String realNamePopupContent;
    @SerializedName("real_name_top_content")
    private String realNameTopContent;
    @SerializedName("game_type")
    private String gameType;
    /**
     * A missing user_agreement key leaves this false.
     */
    @SerializedName("user_agreement")
    private boolean userAgreement;

    public String getRealNameSet() {
        return realNameSet;
    }

    public void setRealNameSet(String realNameSet) {
        this.realNameSet = realNameSet;
    }

    public String getRealNamePolicy() {
        return realNamePolicy;
    }

    public void setRealNamePolicy(String realNamePolicy) {
        this.realNamePolicy = realNamePolicy;
    }

    public String getCertificateBeforePay() {
        return certificateBeforePay;
    }

    public void setCertificateBeforePay(String certificateBeforePay) {
        this.certificateBeforePay = certificateBeforePay;
    }

    public String getRealNamePopupContent() {
        return realNamePopupContent;
    }

    public void setRealNamePopupContent(String realNamePopupContent) {
        this.realNamePopupContent = realNamePopupContent;
    }

    public String getRealNameTopContent() {
        return realNameTopContent;
    }

    public void setRealNameTopContent(String realNameTopContent) {
        this.realNameTopContent = realNameTopContent;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public boolean isUserAgreement() {
        return userAgreement;
    }

    public void setUserAgreement(boolean userAgreement) {
        this.userAgreement = userAgreement;
    }

    /**
     * Treats an absent game type as welfare: null gives true, "welfare" gives true, and any other
     * string, including "Welfare" with a capital, gives false because equals is case-sensitive.
     */
    public boolean isWelfareGame() {
        // The constant-first equals cannot throw on null, but the explicit null check is what
        // makes a missing type count as welfare.
        return gameType == null || "welfare".equals(gameType);
    }
}
