// Stand-in for the QuickSDK framework (the host): only what the channel adapters call.
package com.quicksdk.ex;

/**
 * 出错的环节。
 */
public enum ExNode {
    INIT, EXIT, LOGIN, LOGOUT, PAY
}
