package com.gh.gid.network;

public interface GidMergeCallback {
    /**
     * @param response 服务器返回的 json，含合并后的 gid
     */
    void onSuccess(String response);
}
