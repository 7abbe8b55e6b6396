/*
 * Login account saved locally, with Gson using field names as JSON keys since none is renamed.
 * Identity rests on the account field alone: equals and hashCode ignore the token, times and
 * profile fields, so a newer record of the same account matches an older one.
 */
package com.teltario.sdk.data;

/**
 * 本地保存的登录帐号（Gson写入sdcard与缓存文件），同一帐号视为相同
 */
public class AccountInfo {
    private String account;
    /**
     * refresh token 及其过期时间（秒）
     */
    private String token;
    /**
     * Written through the setter and serialized; no getter reads it here.
     */
    private long expire;
    private String gameId;
    /**
     * Set by the caller; the unit is not fixed by this class.
     */
    private long lastLoginTime;
    private String phone;
    /**
     * 是否以手机号登录
     */
    private boolean mobile;
    private String icon;
    private String gameName;
    /**
     * Kept apart from gameName, which is only written here.
     */
    private String gameNameIgnoreBox;
    private String nickname;
    /**
     * Integer level value; absent in the JSON it stays 0.
     */
    private int zhiyueLevelMember;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Boolean getter named without the usual "is" prefix.
     */
    public boolean getMobile() {
        return mobile;
    }

    public void setMobile(boolean mobile) {
        this.mobile = mobile;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameNameIgnoreBox() {
        return gameNameIgnoreBox;
    }

    public void setGameNameIgnoreBox(String gameNameIgnoreBox) {
        this.gameNameIgnoreBox = gameNameIgnoreBox;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getZhiyueLevelMember() {
        return zhiyueLevelMember;
    }

    public void setZhiyueLevelMember(int zhiyueLevelMember) {
        this.zhiyueLevelMember = zhiyueLevelMember;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AccountInfo that = (AccountInfo) o;
        // Only the account is compared; two records with null accounts are equal.
        return account != null ? account.equals(that.account) : that.account == null;
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, so records can be found in sets and maps.
        return account != null ? account.hashCode() : 0;
    }
}
