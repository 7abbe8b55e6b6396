// Stand-in for the QuickSDK framework (the host): only what the channel adapters call.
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
}
