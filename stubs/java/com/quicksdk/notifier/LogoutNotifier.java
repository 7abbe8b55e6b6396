// Stand-in for the QuickSDK framework (the host): only what the channel adapters call.
package com.quicksdk.notifier;

public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
