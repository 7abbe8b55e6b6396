/*
 * Groups the concrete parsers for the two log-posting result types. Each overrides parseData to
 * return the result object it is given without reading the response, so the outcome is exactly the
 * object the abstract base passed in.
 */
package com.melteren.sls.android.sdk;

import com.melteren.sls.android.sdk.core.parser.AbstractResponseParser;
import com.melteren.sls.android.sdk.result.PostCachedLogResult;
import com.melteren.sls.android.sdk.result.PostLogResult;

import okhttp3.Response;

public final class ResponseParsers {

    public static class PostLogResponseParser extends AbstractResponseParser<PostLogResult> {

        @Override
        public PostLogResult parseData(Response response, PostLogResult result) throws Exception {
            // 不解析response内容，直接返回result
            return result;
        }
    }

    public static class PostCachedLogResponseParser extends AbstractResponseParser<PostCachedLogResult> {

        @Override
        public PostCachedLogResult parseData(Response response, PostCachedLogResult result) throws Exception {
            // 不解析response内容，直接返回result
            return result;
        }
    }
}
