/*
 * Turns an OkHttp response into the Result subtype named by the concrete parser's type argument
 * and fills in the common fields. It then hands the object to parseData to read the body, and
 * closes the response on every path.
 */
package com.melteren.sls.android.sdk.core.parser;

import com.melteren.sls.android.sdk.core.Result;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * 创建子类泛型参数对应的 Result，填入状态码、requestId 和响应头，再交给 parseData 解析
 */
public abstract class AbstractResponseParser<T extends Result> implements ResponseParser<T> {

    @Override
    @SuppressWarnings("unchecked")
    public T parse(Response response) throws IOException {
        try {
            // Reads T from the direct superclass, so the concrete parser must extend
            // AbstractResponseParser with a concrete type argument; a subclass of that parser or a
            // raw type fails this cast and becomes an IOException.
            Class<T> clazz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass())
                    .getActualTypeArguments()[0];
            // Needs a public no-argument constructor on T.
            T result = clazz.newInstance();
            Map<String, String> headers = new HashMap<>();
            for (String name : response.headers().names()) {
                headers.put(name, response.header(name));
            }
            result.setStatusCode(response.code());
            result.setRequestId(response.header("x-log-requestid"));
            result.setResponseHeader(headers);
            return parseData(response, result);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // Reflection and parseData failures surface as IOException, with the cause kept.
            throw new IOException(e.getMessage(), e);
        } finally {
            response.close();
        }
    }

    public abstract T parseData(Response response, T result) throws Exception;
}
