/*
 * A request holding a project, a log store name and a ready-made JSON string, with a fixed
 * application/json content type. The constructor sets every field; only the content type is final.
 */
package com.melteren.sls.android.sdk.request;

import com.melteren.sls.android.sdk.core.Request;

public class PostCachedLogRequest extends Request {
    public String mProject;
    public String mLogStoreName;
    public String mJsonString;
    public final String logContentType = "application/json";

    public PostCachedLogRequest(String project, String logstoreName, String jsonString) {
        super();
        this.mProject = project;
        this.mLogStoreName = logstoreName;
        this.mJsonString = jsonString ;
    }
}
