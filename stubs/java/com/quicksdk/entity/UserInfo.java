// Stand-in for the QuickSDK framework (the host): only what the channel adapters call.
package com.quicksdk.entity;

/**
 * 登录用户的信息；realName 为 "1" 表示已实名，age 为 "18" 表示成年。
 */
public class UserInfo {
    private String mUID;
    private String mUserName;
    private String mToken;
    private String mChannelToken;
    private String mRealName;
    private String mAge;
    private String mExtra;

    public String getUID() {
        return mUID;
    }

    public void setUID(String uid) {
        mUID = uid;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getChannelToken() {
        return mChannelToken;
    }

    public String getRealName() {
        return mRealName;
    }

    public void setRealName(String realName) {
        mRealName = realName;
    }

    public String getAge() {
        return mAge;
    }

    public void setAge(String age) {
        mAge = age;
    }

    public String getExtra() {
        return mExtra;
    }
}
