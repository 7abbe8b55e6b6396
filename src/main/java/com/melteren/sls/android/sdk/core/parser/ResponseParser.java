/*
 * Defines how an OkHttp Response becomes a typed Result; parse may throw IOException.
 */
package com.melteren.sls.android.sdk.core.parser;

import com.melteren.sls.android.sdk.core.Result;

import java.io.IOException;

import okhttp3.Response;

public interface ResponseParser<T extends Result> {
    public T parse(Response responseMessage) throws IOException;
}
