// Stand-in for the QuickSDK framework (the host): only what the channel adapters call.
package com.quicksdk;

import org.json.JSONObject;

public interface BaseCallBack {
    void onSuccess(JSONObject result);
}
