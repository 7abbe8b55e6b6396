/*
 * Holds the HTTP status code, request id and response headers that AbstractResponseParser fills in
 * before a subclass parses the body.
 */
package com.melteren.sls.android.sdk.core;

import java.util.Map;

/**
 * 请求结果基类：HTTP 状态码、requestId 和响应头
 */
public class Result {
    private int statusCode;
    private String requestId;
    /**
     * Filled by AbstractResponseParser with one value per header name, so a repeated header keeps
     * only the value OkHttp's header(name) returns.
     */
    private Map<String, String> responseHeader;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public Map<String, String> getResponseHeader() {
        return responseHeader;
    }

    public void setResponseHeader(Map<String, String> responseHeader) {
        this.responseHeader = responseHeader;
    }
}
