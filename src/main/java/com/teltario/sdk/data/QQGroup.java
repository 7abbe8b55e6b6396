/*
 * Holds a QQ group string and key, and builds one from a JSON body. When parsing throws,
 * toQQGroupEntity passes the exception to ExceptionHelper and, if that call returns, yields a
 * QQGroup with two empty strings.
 */
package com.teltario.sdk.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.teltario.sdk.common.helper.ExceptionHelper;

public class QQGroup {

    @SerializedName("qq_group")
    private String qqGroup;
    @SerializedName("qq_key")
    private String qqKey;

    public QQGroup(String qqGroup, String qqKey) {
        this.qqGroup = qqGroup;
        this.qqKey = qqKey;
    }

    public String getQqGroup() {
        return qqGroup;
    }

    public void setQqGroup(String qqGroup) {
        this.qqGroup = qqGroup;
    }

    public String getQqKey() {
        return qqKey;
    }

    public void setQqKey(String qqKey) {
        this.qqKey = qqKey;
    }


    public static QQGroup toQQGroupEntity(String jsonBody) {
        QQGroup entity;
        try {
            // A null or empty body makes Gson return null without throwing, so the result can
            // still be null.
            entity = new Gson().fromJson(jsonBody, QQGroup.class);
        } catch (Exception e) {
            ExceptionHelper.throwExceptionInDebugOrPostSentry(e);
            entity = new QQGroup("", "");
        }
        return entity;
    }
}
