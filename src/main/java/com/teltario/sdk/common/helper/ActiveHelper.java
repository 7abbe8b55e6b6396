/*
 * Sends two reporting requests through the shared Retrofit API. Each request is queued
 * asynchronously with a default callback, and the register report attaches the current access
 * token.
 */
package com.teltario.sdk.common.helper;

import com.teltario.sdk.common.manager.UserManager;
import com.teltario.sdk.common.network.RetrofitCallBack;
import com.teltario.sdk.common.network.RetrofitUtils;

public class ActiveHelper {

    public static ActiveHelper getInstance() {
        return ActiveHelper.ActiveHolder.INSTANCE;
    }

    /**
     * 发送活跃激活上报
     */
    public void postActive() {
        RetrofitUtils.getApi().postActive().enqueue(new RetrofitCallBack<>());
    }

    /**
     * 发送活跃注册上报
     */
    public void postActiveRegister() {
        // The token is read when this call is made, so the report carries whatever token
        // UserManager holds at that moment.
        RetrofitUtils.getApi().postActiveRegister(
                                      UserManager.getSingleton().getAccessToken())
                              .enqueue(new RetrofitCallBack<>());
    }

    private static class ActiveHolder {
        private static final ActiveHelper INSTANCE = new ActiveHelper();
    }
}
