// Stand-in for the QuickSDK framework (the host): what the channel adapters read and the game sets.
package com.quicksdk.entity;

public class GameRoleInfo {
    private String mServerID;
    private String mServerName;
    private String mGameRoleName;
    private String mGameRoleLevel;

    public String getServerID() {
        return mServerID;
    }

    public String getServerName() {
        return mServerName;
    }

    public String getGameRoleName() {
        return mGameRoleName;
    }

    public String getGameRoleLevel() {
        return mGameRoleLevel;
    }

    public void setServerID(String value) {
        mServerID = value;
    }

    public void setServerName(String value) {
        mServerName = value;
    }

    public void setGameRoleName(String value) {
        mGameRoleName = value;
    }

    public void setGameRoleLevel(String value) {
        mGameRoleLevel = value;
    }
}
