package com.quicksdk.apiadapter.shanqu;

import com.quicksdk.entity.GameRoleInfo;

/**
 * Keeps the role last given by setGameRoleInfo or pay. The getters return null until a role is
 * set.
 */
public class CheckGameRoleInfo {
    private static GameRoleInfo sRoleInfo;

    public static void setGameRoleInfo(GameRoleInfo roleInfo) {
        sRoleInfo = roleInfo;
    }

    public static String getServerID() {
        return sRoleInfo == null ? null : sRoleInfo.getServerID();
    }

    public static String getServerName() {
        return sRoleInfo == null ? null : sRoleInfo.getServerName();
    }

    public static String getGameRoleName() {
        return sRoleInfo == null ? null : sRoleInfo.getGameRoleName();
    }
}
