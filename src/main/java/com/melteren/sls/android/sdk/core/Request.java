/*
 * A base class for requests that declares no fields or behaviour of its own.
 */
package com.melteren.sls.android.sdk.core;

/**
 * 请求基类
 */
public class Request {
    public Request() {
    }
}
