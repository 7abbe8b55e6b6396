/*
 * Login or registration response read by Gson, made up of a token pair, the user profile and two
 * string markers for the kind of login.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * 登录/注册的返回数据
 */
public class Login {
    /**
     * Holds both the access and the refresh token, each with its own expiry.
     */
    private Token token;
    private User user;
    /**
     * 注册成功时为 "register"
     */
    private String action;
    /**
     * 登录帐号类型，手机号登录时为 "mobile"
     */
    @SerializedName("login_method")
    private String loginMethod;

    public Token getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }

    public String getAction() {
        return action;
    }

    public String getLoginMethod() {
        return loginMethod;
    }

    /**
     * Pairs the short access token with the refresh token; both use AccessToken.
     */
    public static class Token {
        private AccessToken access;
        private AccessToken refresh;

        public AccessToken getAccess() {
            return access;
        }

        public AccessToken getRefresh() {
            return refresh;
        }
    }

    /**
     * expire 为过期时间（秒，与 TimeUtils.getTime 相同）
     */
    public static class AccessToken {
        private String value;
        /**
         * Gson leaves it 0 when the key is absent.
         */
        private long expire;

        public String getValue() {
            return value;
        }

        public long getExpire() {
            return expire;
        }
    }

    /**
     * Profile returned with the login; only qq can be changed locally.
     */
    public static class User {
        private String username;
        private String mobile;
        private String icon;
        private String nickname;
        private String qq;
        /**
         * Read from "first_login"; false when the key is absent.
         */
        @SerializedName("first_login")
        private boolean firstLogin;

        public String getUsername() {
            return username;
        }

        public String getMobile() {
            return mobile;
        }

        public String getIcon() {
            return icon;
        }

        public String getNickname() {
            return nickname;
        }

        public String getQq() {
            return qq;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }

        public boolean isFirstLogin() {
            return firstLogin;
        }
    }
}
