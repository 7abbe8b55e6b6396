/*
 * API error with the JSON fields read by Gson and the transient fields filled locally from the
 * HTTP response or exception.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * 接口错误：code、msg、desc 来自错误响应体，其余字段在本地填写
 */
public class ErrorEntity {
    private int code;
    /**
     * The JSON key is "msg" but the field and getter are named message.
     */
    @SerializedName("msg")
    private String message;
    private String desc;
    /**
     * Transient keeps these three fields out of Gson in both directions.
     */
    private transient String errorBody;
    private transient int httpCode;
    private transient String exceptionMsg;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDesc() {
        return desc;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public void setErrorBody(String errorBody) {
        this.errorBody = errorBody;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public String getExceptionMsg() {
        return exceptionMsg;
    }

    public void setExceptionMsg(String exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
    }
}
